/*
 * Robolectric tests of how the big window follows the HDMI display and the broadcasts that show,
 * hide or suspend it. Displays are removed and added through ShadowDisplayManager. Results are
 * read from the window views that hdmiWindowViews returns, from the visibility of
 * big_window_layout, or from a system property.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;

import com.renmeren.rosedualservice.dualvideoscreen.DaulWindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;

import java.time.Duration;

public class HdmiWindowTest extends ServiceTestBase {

    private int windowVisibility() {
        return bigView().findViewById(R.id.big_window_layout).getVisibility();
    }

    /**
     * Removes the display and asserts the window is gone. It then adds a new 1280x720dp display
     * and stores its id back in hdmiDisplayId, so a later call removes the right display.
     */
    private void reattachHdmiDisplay() {
        ShadowDisplayManager.removeDisplay(hdmiDisplayId);
        idle();
        assertFalse(DaulWindowManager.isWindowShowing());
        hdmiDisplayId = ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        idle();
    }

    @Test
    public void displayRemovedRemovesWindowAndAddedBringsItBackShown() {
        startService();
        reattachHdmiDisplay();
        assertEquals(1, hdmiWindowViews().size());
        assertEquals(View.VISIBLE, windowVisibility());
    }

    @Test
    public void powerSleepKeepsWindowHiddenWhenDisplayComesBack() {
        startService();
        Bundle sleep = new Bundle();
        sleep.putString("BR_KEY", "com.renmeren.common.ACTION_ROSE_POWER_SLEEP");
        sleep.putInt("id", 1);
        // Sleep arrives through the generic service action, with BR_KEY naming it. The window has
        // to stay hidden even after the display comes back.
        send("com.renmeren.common.ACTION_ROSE_SERVICE", sleep);
        reattachHdmiDisplay();
        assertEquals(1, hdmiWindowViews().size());
        assertEquals(View.GONE, windowVisibility());
    }

    @Test
    public void hdmiBroadcastsRereadUnpluggedSwitchAfterOneSecond() {
        startService();
        for (String action : new String[]{"android.intent.action.HDMIINTENT",
                "com.renmeren.common.HDMIINTENT_ERROR_RECHECK"}) {
            // Each action removes the window, so the display is reattached before the second
            // action to give it a window to remove.
            if (hdmiWindowViews().isEmpty()) reattachHdmiDisplay();
            Bundle plugged = new Bundle();
            plugged.putBoolean("state", true);
            send(action, plugged);
            // At 999 ms the window is still there. One more millisecond reaches the one-second
            // delay, and the window is removed even though state is true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertEquals(action, 1, hdmiWindowViews().size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertTrue(action, hdmiWindowViews().isEmpty());
        }
    }

    @Test
    public void dualWindowShowHidesAndShowsTheWindow() {
        startService();
        Bundle hide = new Bundle();
        hide.putBoolean("is_dual_show", false);
        sendVideo("com.renmeren.common.ACTION_ROSE_DUAL_WINDOW_SHOW", hide);
        assertEquals(View.GONE, windowVisibility());
        Bundle show = new Bundle();
        show.putBoolean("is_dual_show", true);
        sendVideo("com.renmeren.common.ACTION_ROSE_DUAL_WINDOW_SHOW", show);
        assertEquals(View.VISIBLE, windowVisibility());
    }

    @Test
    public void displaySuspendSetsAndClearsTheProperty() {
        startService();
        Bundle suspend = new Bundle();
        suspend.putBoolean("suspendValue", true);
        sendVideo("com.renmeren.common.ACTION_DUAL_DISPLAY_SUSPEND", suspend);
        // suspendValue true writes 1. A bundle without the key writes 0, so a missing key counts
        // as false.
        assertEquals("1", SystemProperties.get("rose.display0.suspend"));
        sendVideo("com.renmeren.common.ACTION_DUAL_DISPLAY_SUSPEND", new Bundle());
        assertEquals("0", SystemProperties.get("rose.display0.suspend"));
    }
}
