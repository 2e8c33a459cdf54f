/*
 * Robolectric tests of the now-playing panel in the big view. Each test builds a CurrentStateItem
 * with state, optionally adding thumbnail or temp entries. show sends the item in a broadcast, and
 * the test then reads text, visibility or the resource a drawable was made from.
 * MediaStoreProvider, registered under the media authority, answers the album-art lookup for the
 * last test.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.rosedualservice.common.AlbumArtTask;
import com.renmeren.rosedualservice.dualvideoscreen.DaulWindowManager;
import com.renmeren.rosedualservice.dualvideoscreen.DualWindowBigView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelTest extends ServiceTestBase {

    /**
     * Artist and album are fixed. Duration and position are strings, read as seconds or as
     * milliseconds depending on the play type.
     */
    private static CurrentStateItem state(String type, String title, String duration, String position) {
        CurrentStateItem item = new CurrentStateItem();
        item.setPlayType(type);
        item.setTitleName(title);
        item.setArtistName("Artist");
        item.setAlbumName("Album");
        item.setDuration(duration);
        item.setCurPosition(position);
        return item;
    }

    /**
     * Thumbnail entries after the first hold key:value flags such as isHires:true, and temp
     * entries hold keys such as funcMode and stream_title.
     */
    private static CurrentStateItem withThumbnail(CurrentStateItem item, String... thumbnail) {
        item.setThumbnail(new ArrayList<>(Arrays.asList(thumbnail)));
        return item;
    }

    private static CurrentStateItem withTemp(CurrentStateItem item, String... temp) {
        item.setTempArr(new ArrayList<>(Arrays.asList(temp)));
        return item;
    }

    private void show(CurrentStateItem item) {
        Bundle extras = new Bundle();
        extras.putParcelable("currentState", item);
        send("com.renmeren.common.ACTION_DISPLAY_CURRENT_STATE_CHANGE", extras);
    }

    private <T extends View> T view(int id) {
        return bigView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private int background(int id) {
        // getCreatedFromResId gives the resource id the drawable came from, so tests compare
        // against R.drawable ids rather than pixels.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trackInfoSplitsOnSlashAndOnAtWithUiState() {
        startService();
        CurrentStateItem item = state("CD", "Song", "1000", "0");
        item.setTrackInfo("FLAC 96kHz/24bit");
        show(item);
        // The slash becomes a line break inside tv_track_info.
        assertEquals("FLAC 96kHz\n24bit", text(R.id.tv_track_info));
        assertEquals(1920 / 3, view(R.id.rl_album_art).getLayoutParams().width); // sized from the display width

        item.setTrackInfo("MQA 96kHz@MQA 384kHz");
        // With ui_state 2, the part after @ moves to tv_track_info_org and the first part gets a
        // trailing comma and space.
        item.setUi_state(2);
        show(item);
        assertEquals("MQA 96kHz, ", text(R.id.tv_track_info));
        assertEquals("MQA 384kHz", text(R.id.tv_track_info_org));
        assertEquals(View.VISIBLE, visibility(R.id.iv_audio_quality));
        assertEquals(R.drawable.hdmi_mqa_ico, background(R.id.iv_audio_quality));

        // The same text with ui_state 0 shows only the part before @, clears the second field and
        // hides the quality icon.
        item.setUi_state(0);
        show(item);
        assertEquals("MQA 96kHz", text(R.id.tv_track_info));
        assertEquals("", text(R.id.tv_track_info_org));
        assertEquals(View.GONE, visibility(R.id.iv_audio_quality));
    }

    @Test
    public void inoutShowsTheInputIconAndWithoutFuncModeTheStreamTitle() {
        startService();
        // funcMode:2 picks the optical-in icon, and the progress row is hidden for this input.
        show(withTemp(state("INOUT", "OPTICAL IN", "0", "0"), "funcMode:2"));
        assertEquals(View.VISIBLE, visibility(R.id.iv_func_icon));
        assertEquals(R.drawable.hdmi_opt_in, image(R.id.iv_func_icon));
        assertEquals(View.GONE, visibility(R.id.rl_progress));

        // Without funcMode, the stream_title value, without its key, appears on the artist line.
        show(withTemp(state("INOUT", "LINE IN", "0", "0"), "stream_title:Turntable"));
        assertEquals("Turntable", text(R.id.tv_artist_name));
        assertEquals(View.VISIBLE, visibility(R.id.tv_artist_name));
    }

    @Test
    public void radioWithoutThumbnailShowsTheRadioArtAndStreamTitle() {
        startService();
        // No thumbnail, so the radio art is used and the stream title goes under it.
        show(withTemp(state("RADIO", "KBS", "0", "0"), "stream_title:News"));
        assertEquals(R.drawable.radio_thumd11, image(R.id.iv_album_art));
        assertEquals("News", text(R.id.tv_thumb_nm));
        assertEquals(View.VISIBLE, visibility(R.id.tv_thumb_nm));
        assertEquals(View.GONE, visibility(R.id.rl_progress));
    }

    @Test
    public void roonTimesAreSecondsOthersMilliseconds() {
        startService();
        // ROON values are seconds: 65 gives 01:05 and 300 gives 05:00.
        show(state("ROON", "Song", "300", "65"));
        assertEquals("01:05", text(R.id.tv_play_time));
        assertEquals("05:00", text(R.id.tv_duration_time));
        // Other types use milliseconds: 59000 gives 00:59. 3725000 ms is 3725 s, or 1 h 2 min 5 s,
        // so an hour field appears as 01:02:05. The progress max keeps the raw millisecond value.
        show(state("CD", "Song", "3725000", "59000"));
        assertEquals("00:59", text(R.id.tv_play_time));
        assertEquals("01:02:05", text(R.id.tv_duration_time));
        assertEquals(3725000, ((ProgressBar) view(R.id.play_progress)).getMax());
    }

    @Test
    public void airplayWithoutDurationHidesTheProgress() {
        startService();
        // Duration 0 hides the progress row, and a positive duration shows it again.
        show(state("AIRPLAY", "Song", "0", "0"));
        assertEquals(View.GONE, visibility(R.id.rl_progress));
        show(state("AIRPLAY", "Song", "1000", "0"));
        assertEquals(View.VISIBLE, visibility(R.id.rl_progress));
    }

    @Test
    public void stateWithoutPlayTypeShowsItsTitleAndAlbum() {
        startService();
        // Calls DaulWindowManager directly with a display width of 1920 instead of broadcasting.
        DaulWindowManager.setCurrentState(state(null, "Song", "1000", "0"), 1920);
        assertEquals("Song", text(R.id.tv_track_name));
        assertEquals(View.VISIBLE, visibility(R.id.tv_album_name));
        assertEquals(View.GONE, visibility(R.id.iv_tidal_tag));
    }

    @Test
    public void hiresAndTidalBadges() {
        startService();
        int[] tags = {R.drawable.hires_low, R.drawable.hires_high, R.drawable.hires_max};
        for (int tag = 0; tag < 3; tag++) {
            // isMetaTag 0, 1 and 2 select hires_low, hires_high and hires_max in that order.
            show(withThumbnail(state("TIDAL", "Song" + tag, "1000", "0"), "/art.jpg", "isHires:true", "isMetaTag:" + tag));
            assertEquals(View.VISIBLE, visibility(R.id.iv_hires));
            assertEquals(View.VISIBLE, visibility(R.id.iv_tidal_tag));
            assertEquals(tags[tag], background(R.id.iv_tidal_tag));
        }
        // isHires:false, with no isMetaTag, hides both badges.
        show(withThumbnail(state("QOBUZ", "Song", "1000", "0"), "/art.jpg", "isHires:false"));
        assertEquals(View.GONE, visibility(R.id.iv_hires));
        assertEquals(View.GONE, visibility(R.id.iv_tidal_tag));
    }

    @Test
    public void videoStateShowsTheVlcOrVideoIcon() {
        startService();
        // The setting is changed between two sends, and the icon follows it.
        Settings.System.putInt(app.getContentResolver(), "vlc_player_mode", 1);
        show(state("VIDEO", "Film", "1000", "0"));
        assertEquals(R.drawable.hdmi_vlc_ico, background(R.id.iv_play_type));
        Settings.System.putInt(app.getContentResolver(), "vlc_player_mode", 0);
        show(state("VIDEO", "Other film", "1000", "0"));
        assertEquals(R.drawable.hdmi_video_ico, background(R.id.iv_play_type));
    }

    @Test
    public void noneHidesThePanelAfterFiveSecondsAndPlayTypeNoneAtOnce() {
        startService();
        show(state("NONE", "", "0", "0"));
        // rl_content is still shown at 4999 ms and hidden at 5000 ms, with the track name cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(View.VISIBLE, visibility(R.id.rl_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, visibility(R.id.rl_content));
        assertEquals("", text(R.id.tv_track_name));

        show(state("CD", "Song", "1000", "0"));
        assertEquals(View.VISIBLE, visibility(R.id.rl_content));
        Bundle extras = new Bundle();
        // A play type change to NONE, here with a null title, hides the panel at once, without the
        // five-second wait.
        extras.putParcelable("currentState", state("NONE", null, "0", "0"));
        send("com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE", extras);
        assertEquals(View.GONE, visibility(R.id.rl_content));
    }

    @Test
    public void playTypeChangeClosesVideoForMusicAndTintsTheProgress() {
        startService();
        Bundle data = new Bundle();
        // Starts a platform video first, so the switch to a music type has a video to close.
        data.putString("video_uri", "/sdcard/movie.mp4");
        sendVideo("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA", data);
        Bundle extras = new Bundle();
        extras.putParcelable("currentState", state("TIDAL", "Song", "0", "0"));
        send("com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE", extras);
        ProgressBar progress = view(R.id.play_progress);
        // TIDAL tints the progress with tidal_seek_color.
        assertEquals(app.getColor(R.color.tidal_seek_color), progress.getProgressTintList().getDefaultColor());
        // Checked after 500 ms of looper time, when the video view must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, visibility(R.id.vv_vpu));

        extras.putParcelable("currentState", state("MUSIC", "Song", "0", "0"));
        send("com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE", extras);
        // MUSIC tints it gold.
        assertEquals(app.getColor(R.color.gold), progress.getProgressTintList().getDefaultColor());
    }

    @Test
    public void displayInfoIsShown() {
        startService();
        Bundle extras = new Bundle();
        extras.putString("displayInfo", "3840x2160 60Hz");
        send("com.renmeren.common.ACTION_DISPLAY_INFO_CHANGE", extras);
        assertEquals("3840x2160 60Hz", text(R.id.tv_display_size));
    }

    /** Stands in for the device's media store: one track, and its album art. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can set the art file and read the opened URIs around the provider's
         * life. The test that uses these fields clears opened first.
         */
        static final List<Uri> opened = new ArrayList<>();
        static File art;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are whatever projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the selection args Song and Singer find a row, whose single value 7 becomes the
            // art id; any other lookup gets an empty cursor.
            if (Arrays.equals(args, new String[]{"Song", "Singer"})) cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open is logged so the test can count reloads.
            opened.add(uri);
            // Returns the same art file whatever the URI, so art must be set before the first
            // open.
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The bitmap that an image view shows, through the cross-fade Glide may wrap it in. */
    private static Bitmap shownBitmap(ImageView view) {
        // While cross-fading, the shown drawable is a TransitionDrawable whose last layer is the
        // new image.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable fade = (TransitionDrawable) drawable;
            drawable = fade.getDrawable(fade.getNumberOfLayers() - 1);
        }
        // Null when nothing or a non-bitmap drawable is shown, so the polling condition stays
        // false.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicWithoutThumbnailFindsItsArtInTheMediaStoreAndMetaChangeReloadsIt() throws Exception {
        MediaStoreProvider.opened.clear();
        MediaStoreProvider.art = new File(app.getFilesDir(), "art.png");
        // A 400x300 PNG; its size later identifies it in the image view.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(MediaStoreProvider.art)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        startService();
        DualWindowBigView view = bigView();
        List<String> handed = new ArrayList<>();
        // Wraps the view's download listener to record each URL handed to it. The call is then
        // passed on, so the image still loads.
        AlbumArtTask.onFinishListener listener = view.mDownloadListener;
        view.mDownloadListener = (type, url) -> {
            handed.add(url);
            listener.onImageDownloadFinish(type, url);
        };
        CurrentStateItem item = state("MUSIC", "Song", "1000", "0");
        // Title Song and artist Singer are the args the provider matches.
        item.setArtistName("Singer");
        show(item);
        runUntil(() -> !handed.isEmpty());
        // The row's value 7 ends the album-art content URI.
        assertEquals("content://media/external/audio/albumart/7", handed.get(0));
        ImageView albumArt = view(R.id.iv_album_art);
        runUntil(() -> shownBitmap(albumArt) != null && shownBitmap(albumArt).getWidth() == 400
                && shownBitmap(albumArt).getHeight() == 300);

        // Opens counted so far; the metadata change must open the art again.
        int loads = MediaStoreProvider.opened.size();
        send("com.renmeren.common.ACTION_ROSE_META_DATA_CHANGE", null);
        runUntil(() -> MediaStoreProvider.opened.size() > loads);
        // Every open, including the reload, used the URI found by the first lookup.
        assertTrue(MediaStoreProvider.opened.stream().allMatch(uri -> uri.toString().equals(handed.get(0))));
    }
}
