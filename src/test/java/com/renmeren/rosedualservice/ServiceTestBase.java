/*
 * Gives each test a fresh HDMI display and helpers that run the service and inspect it through
 * Robolectric. Each test adds the display before it starts, and the service and its big window are
 * torn down after it ends. startService must run before register, because register binds through
 * the controller it stores. Most helpers drain the main looper after acting, so broadcasts and
 * posted work have been handled before the test asserts.
 */
package com.renmeren.rosedualservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.renmeren.dualvideoscreen.IDualVideoScreen;
import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.rosedualservice.dualvideoscreen.DaulWindowManager;
import com.renmeren.rosedualservice.dualvideoscreen.DualWindowBigView;
import com.renmeren.rosedualservice.service.DualWindowService;
import com.renmeren.view.music.IRemoteCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts DualWindowService as Android does, with a second display attached as the HDMI screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * The Robolectric application context; the service, broadcasts and display contexts all go
     * through it.
     */
    protected Application app;
    /**
     * Id of the extra display, used to find the window manager whose views the tests inspect.
     */
    protected int hdmiDisplayId;
    /**
     * Stays null until startService runs; teardown uses it to destroy the service.
     */
    protected ServiceController<DualWindowService> controller;

    @Before
    public void attachHdmiDisplay() {
        app = RuntimeEnvironment.getApplication();
        // The qualifier string sets the new display's size in dp, and the returned id is what the
        // service is expected to target.
        hdmiDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
    }

    @After
    public void removeWindow() {
        // Tests that never start the service leave controller null; the big window is removed in
        // either case so no view carries over into the next test.
        if (controller != null) controller.destroy();
        DaulWindowManager.removeBigWindow(app);
    }

    protected DualWindowService startService() {
        controller = Robolectric.buildService(DualWindowService.class,
                new Intent(app, DualWindowService.class)).create().startCommand(0, 1);
        // Drains posted work such as window adds and receiver setup so the caller sees the started
        // state.
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs only tasks already due and does not advance the fake clock; delayed messages need
        // runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with the clock, until the condition holds, as player threads work;
     * gives up after 20 s of real time, since those threads run in real time.
     */
    protected static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because the player threads do not follow Robolectric's
        // fake clock.
        long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // Each round moves the fake clock 10 ms so delayed main-looper messages fire, and the
            // short sleep gives the real threads time to post results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Checked again after the loop so that reaching the deadline fails the test instead of
        // returning quietly.
        org.junit.Assert.assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected List<View> hdmiWindowViews() {
        // A display context for the HDMI id gives the window manager bound to that display, whose
        // shadow records the views added to it.
        Context hdmiContext = app.createDisplayContext(
                app.getSystemService(DisplayManager.class).getDisplay(hdmiDisplayId));
        WindowManager windowManager = hdmiContext.getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    protected DualWindowBigView bigView() {
        // Throws when no window was added, and fails the cast if the first view is not the big
        // view.
        return (DualWindowBigView) hdmiWindowViews().get(0);
    }

    protected void send(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // With null extras the bare action is sent.
        if (extras != null) intent.putExtras(extras);
        app.sendBroadcast(intent);
        // Idling lets receivers registered on the main looper handle the broadcast before send
        // returns.
        idle();
    }

    protected void sendVideo(String key, Bundle extras) {
        // A caller's bundle is changed in place, since the key is written into it.
        Bundle bundle = extras != null ? extras : new Bundle();
        bundle.putString("BR_KEY", key);
        send("com.renmeren.common.ACTION_ROSE_VIDEO", bundle);
    }

    /** Binds the service as a client app does and registers a recording callback for playType. */
    protected RecordingCallback register(String playType) throws Exception {
        // Calls onBind directly instead of going through bindService; in the same process
        // asInterface hands back the service's local stub, so the calls run on the test thread.
        IDualVideoScreen screen = IDualVideoScreen.Stub.asInterface(
                controller.get().onBind(new Intent(app, DualWindowService.class)));
        RecordingCallback callback = new RecordingCallback();
        screen.registerCallback(playType, callback);
        // Kept so a test can make further calls on the interface through the returned callback.
        callback.screen = screen;
        return callback;
    }

    /**
     * Each callback method records its event, as a list of state items or as counts of completions
     * and errors, for tests to check afterwards.
     */
    protected static class RecordingCallback extends IRemoteCallback.Stub {
        IDualVideoScreen screen;
        final List<CurrentStateItem> states = new ArrayList<>();
        int completions;
        int errors;

        @Override
        public void valueChanged(CurrentStateItem item) {
            states.add(item);
        }

        @Override
        public void OnCompletion() {
            completions++;
        }

        @Override
        public void OnError() {
            errors++;
        }

        @Override
        public void OnIsBuffering(boolean isBuffering) {
        }
    }
}
