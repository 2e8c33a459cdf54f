/*
 * Robolectric tests that pin contracts other parts of the app rely on. A CurrentStateItem must
 * survive an Intent written to and read from a Parcel, and PLAY_TYPE.compare must map names and
 * fall back to NONE. The generated view bindings must find their views and name a missing one. The
 * PlatformApiHelpersKt helpers must reach the color, notification channel and shortcut services.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.PlatformApiHelpersKt;

import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.remotecontrol.define.ControlConst;
import com.renmeren.rosedualservice.databinding.DualHdimInfoBinding;
import com.renmeren.rosedualservice.databinding.DualStateNewScreenBinding;
import com.renmeren.rosedualservice.databinding.DualVideoScreenBinding;
import com.renmeren.rosedualservice.databinding.FloatWindowBigBinding;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContractAndBindingTest {

    @Test
    public void currentStateItemCrossesAParcelledIntentWithEveryField() {
        CurrentStateItem item = new CurrentStateItem();
        item.setPlayType("TIDAL");
        item.setTitleName("Title");
        item.setArtistName("Artist");
        item.setAlbumName("Album");
        item.setTrackInfo("FLAC/24bit");
        item.setDuration("300000");
        item.setCurPosition("1000");
        item.setBuf(30);
        item.setUi_state(2);
        item.setServer(true);
        item.setThumbnail(new ArrayList<>(List.of("http://art", "isHires:true")));
        item.setTempArr(new ArrayList<>(List.of("funcMode:2")));
        // The whole Intent is parcelled, as when it crosses to another process, not just the item.
        Parcel parcel = Parcel.obtain();
        new Intent("com.renmeren.common.ACTION_DISPLAY_CURRENT_STATE_CHANGE").putExtra("currentState", item)
                .writeToParcel(parcel, 0);
        // Reading must start from the beginning that writeToParcel filled.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The unparcelled extras need a class loader that can find CurrentStateItem before
        // getParcelableExtra builds it.
        received.setExtrasClassLoader(CurrentStateItem.class.getClassLoader());
        CurrentStateItem got = received.getParcelableExtra("currentState");

        assertEquals(List.of("TIDAL", "Title", "Artist", "Album", "FLAC/24bit", "300000", "1000"),
                List.of(got.getPlayType(), got.getTitleName(), got.getArtistName(), got.getAlbumName(),
                        got.getTrackInfo(), got.getDuration(), got.getCurPosition()));
        assertEquals(30, got.getBuf());
        assertEquals(2, got.getUi_state());
        assertTrue(got.isServer());
        // List equality compares elements in order, so both thumbnail entries must arrive in the
        // same order.
        assertEquals(item.getThumbnail(), got.getThumbnail());
        assertEquals(item.getTempArr(), got.getTempArr());
        // A fresh item holds an empty list, not null.
        assertTrue(new CurrentStateItem().getTempArr().isEmpty());
    }

    @Test
    public void playTypeCompareAnswersNoneForNullOrUnknown() {
        assertEquals(ControlConst.PLAY_TYPE.TIDAL_VIDEO, ControlConst.PLAY_TYPE.compare("TIDAL_VIDEO"));
        // An enum constant's toString is its name, which is what compare matches against.
        assertEquals("BUGS_MV", ControlConst.PLAY_TYPE.compare("BUGS_MV").toString());
        assertEquals(ControlConst.PLAY_TYPE.NONE, ControlConst.PLAY_TYPE.compare(null));
        // Matching is case-sensitive: lowercase "tidal" is unknown and gives NONE.
        assertEquals(ControlConst.PLAY_TYPE.NONE, ControlConst.PLAY_TYPE.compare("tidal"));
    }

    /**
     * Removes the view with the given id from parent, then expects the binding call to throw with
     * the resource's full name from getResourceName in its message.
     */
    private static void assertMissing(int id, ViewGroup parent, ThrowingRunnable bind) {
        parent.removeView(parent.findViewById(id));
        NullPointerException missing = assertThrows(NullPointerException.class, bind);
        assertEquals("Missing required view with ID: "
                + parent.getResources().getResourceName(id), missing.getMessage());
    }

    @Test
    public void bindingsBindTheirPartsAndNameAMissingView() {
        FloatWindowBigBinding window = FloatWindowBigBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        View root = window.getRoot();
        assertSame(root.findViewById(R.id.rl_vidoe_bg), window.rlVidoeBg);
        // The panel and info bindings are bound to the roots of their included layouts, found by
        // id in the inflated window.
        DualStateNewScreenBinding panel = DualStateNewScreenBinding.bind(root.findViewById(R.id.rl_content));
        assertSame(root.findViewById(R.id.tv_track_name), panel.tvTrackName);
        assertSame(root.findViewById(R.id.live_icon), panel.liveIcon);
        DualHdimInfoBinding info = DualHdimInfoBinding.bind(root.findViewById(R.id.ll_display_info));
        assertSame(root.findViewById(R.id.tv_display_size), info.tvDisplaySize);
        // The video layout's root is reached as the parent of its vv_vpu view.
        ViewGroup video = (ViewGroup) root.findViewById(R.id.vv_vpu).getParent();
        DualVideoScreenBinding videoBinding = DualVideoScreenBinding.bind(video);
        assertSame(root.findViewById(R.id.exo_player_view), videoBinding.exoPlayerView);

        // Removals change the inflated tree, so they come after all the sameness checks. Each
        // removes a different view, so every bind fails on exactly that one.
        assertMissing(R.id.tv_track_info_org, (ViewGroup) panel.tvTrackInfoOrg.getParent(),
                () -> DualStateNewScreenBinding.bind(panel.getRoot()));
        assertMissing(R.id.tv_display_size, info.getRoot(), () -> DualHdimInfoBinding.bind(info.getRoot()));
        assertMissing(R.id.loadingVideoView, video, () -> DualVideoScreenBinding.bind(video));
        assertMissing(R.id.rl_vidoe_bg, window.getRoot(), () -> FloatWindowBigBinding.bind(window.getRoot()));
    }

    @Test
    public void coreUtilHelpersReachTheFramework() {
        // 0xFF336699 has red 0x33, so redOf gives 51/255, and converting back returns the same
        // ARGB int.
        long packed = PlatformApiHelpersKt.packArgb(0xFF336699);
        assertEquals(0x33 / 255f, PlatformApiHelpersKt.redOf(packed), 1e-6);
        assertEquals(0xFF336699, PlatformApiHelpersKt.packedToArgb(packed));
        assertTrue(PlatformApiHelpersKt.isSrgb(packed));

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("dual", "Dual", NotificationManager.IMPORTANCE_MIN);
        // The channel is created, found by id with its name, and deleted, after which the listing
        // is empty.
        PlatformApiHelpersKt.createChannel(notifications, channel);
        assertEquals("Dual", PlatformApiHelpersKt.findNotificationChannel(notifications, "dual").getName());
        PlatformApiHelpersKt.deleteChannel(notifications, "dual");
        assertTrue(PlatformApiHelpersKt.listChannels(notifications).isEmpty());

        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        ShortcutInfo info = new ShortcutInfo.Builder(RuntimeEnvironment.getApplication(), "video")
                .setShortLabel("Video").setIntent(new Intent(Intent.ACTION_VIEW)).build();
        // The pushed shortcut is the first dynamic one listed.
        PlatformApiHelpersKt.pushDynamicShortcut(shortcuts, info);
        assertEquals("video", PlatformApiHelpersKt.listShortcuts(shortcuts,
                ShortcutManager.FLAG_MATCH_DYNAMIC).get(0).getId());
    }
}
