/*
 * Tests the helpers in UtilKt's companion and the blur transformation. It covers time formatting
 * with its cap, the toast broadcast, root-cause lookup in a cause chain, extraction of tagged
 * thumbnail entries, and the blur's effect on a single bright pixel.
 */
package com.renmeren.rosedualservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.renmeren.remotecontrol.CurrentStateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilKtTest {
    private final UtilKt.Companion util = UtilKt.Companion;

    @Test
    public void secToTimeFormatsMinutesHoursAndCaps() {
        // Under an hour the text is mm:ss; 3725 s is 1 h 2 min 5 s, so hours appear; 100 h is held
        // at 99:59:59; zero gives 00:00.
        assertEquals("00:59", util.secToTime(59));
        assertEquals("01:02:05", util.secToTime(3725));
        assertEquals("99:59:59", util.secToTime(100 * 3600));
        assertEquals("00:00", util.secToTime(0));
    }

    @Test
    public void showToastAlsoBroadcastsTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        util.showToast(app, "data error");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, which is the one showToast sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.renmeren.show.toast.noti", last.getAction());
        assertEquals("data error", last.getStringExtra("message"));
    }

    @Test
    public void findRootCauseFollowsTheChainAndStopsAtASelfCause() {
        Throwable root = new IllegalStateException("root");
        // The lookup goes through two wrappers down to the innermost cause.
        assertSame(root, util.findRootCause(new RuntimeException(new Exception(root))));
        // getCause returns the exception itself, so a lookup that did not stop on a self-cause
        // would loop forever.
        Throwable selfCaused = new Exception() {
            @Override
            public synchronized Throwable getCause() {
                return this;
            }
        };
        assertSame(selfCaused, util.findRootCause(selfCaused));
    }

    @Test
    public void thumbnailItemStrIsTheTextAfterTheFirstColonOfTheFirstMatch() {
        CurrentStateItem item = new CurrentStateItem();
        item.setThumbnail(new ArrayList<>(List.of("http://art", "quality_label:hires2", "quality_label:super")));
        assertEquals("hires2", util.getThumbnailItemStr(item, "quality_label"));
        // An absent key gives null, and so does a null item.
        assertNull(util.getThumbnailItemStr(item, "isMetaTag"));
        assertNull(util.getThumbnailItemStr(null, "quality_label"));
    }

    @Test
    public void blurSpreadsOneBrightPixelToItsNeighboursAndKeepsTheSize() {
        // A 9×7 black bitmap with one white pixel at its centre, (4,3).
        Bitmap bitmap = Bitmap.createBitmap(9, 7, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(4, 3, Color.WHITE);
        // With radius 1, the expected values match averaging over a 3×3 window: the centre and its
        // diagonal neighbour (5,4) each get 255 / 9 = 28 of red, while (6,3), two columns away,
        // gets none. Alpha stays 255, and the size is unchanged.
        Bitmap blurred = new BlurTransformation(RuntimeEnvironment.getApplication(), 1)
                .transform(new BitmapPoolAdapter(), bitmap, 9, 7);
        assertEquals(9, blurred.getWidth());
        assertEquals(7, blurred.getHeight());
        assertEquals(255 / 9, Color.red(blurred.getPixel(4, 3)));
        assertEquals(255 / 9, Color.red(blurred.getPixel(5, 4)));
        assertEquals(0, Color.red(blurred.getPixel(6, 3)));
        assertEquals(255, Color.alpha(blurred.getPixel(0, 0)));
    }
}
