/*
 * Robolectric tests of the platform VideoView path of the big window. A test sends video data,
 * then calls the prepared listener held by ShadowVideoView with a PreparedPlayer. That player's
 * start and selectTrack only record what they are asked. Because prepare reads that listener, each
 * test that calls it sends video data first. Assertions read the shadow's URI, state and
 * listeners, the callback's states and errors, and the broadcasts sent.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmeren.rosedualservice.common.Provider;
import com.renmeren.rosedualservice.dualvideoscreen.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlatformVideoTest extends ServiceTestBase {

    /** Stands in for the platform's MediaPlayer of a prepared video. */
    static class PreparedPlayer extends MediaPlayer {
        /**
         * Indices passed to selectTrack, in call order.
         */
        final List<Integer> selected = new ArrayList<>();
        boolean started;

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void selectTrack(int index) {
            selected.add(index);
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            return new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO),
                    track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
        }

        private static TrackInfo track(int type) {
            // Builds each TrackInfo through its (int, MediaFormat) constructor by reflection, with
            // an empty format.
            return ReflectionHelpers.callConstructor(TrackInfo.class,
                    ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }
    }

    private VideoView videoView() {
        return bigView().findViewById(R.id.vv_vpu);
    }

    private ShadowVideoView shadowVideo() {
        return shadowOf(videoView());
    }

    /**
     * The file is only named, never written. video_title is what the reported state carries as its
     * title.
     */
    private File sendVideoData(String name, int position, boolean play) {
        File movie = new File(app.getFilesDir(), name);
        Bundle data = new Bundle();
        data.putString("video_uri", movie.getPath());
        data.putInt("video_current_pos", position);
        data.putBoolean("video_play_state", play);
        data.putString("video_title", "Movie");
        sendVideo("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA", data);
        return movie;
    }

    private PreparedPlayer prepare() {
        PreparedPlayer player = new PreparedPlayer();
        // Calls the prepared callback directly with a new PreparedPlayer, then lets queued
        // main-thread work run.
        shadowVideo().getOnPreparedListener().onPrepared(player);
        idle();
        return player;
    }

    private void startPlaying() {
        startService();
        sendVideoData("movie.mp4", 0, true);
        prepare();
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void sendDataPlaysUriFromPositionAndReportsPreparedStateToVideoCallback() throws Exception {
        startService();
        RecordingCallback callback = register("VIDEO");
        File movie = sendVideoData("movie.mp4", 1500, true);

        // The URI and position 1500 are applied before preparation, and the loading view is shown
        // meanwhile.
        assertEquals(movie.getPath(), shadowVideo().getVideoURIString());
        assertEquals(1500, videoView().getCurrentPosition());
        assertEquals(View.VISIBLE, videoView().getVisibility());
        assertEquals(View.VISIBLE, bigView().findViewById(R.id.loadingVideoView).getVisibility());

        PreparedPlayer player = prepare();
        assertTrue(player.started);
        assertEquals(View.GONE, bigView().findViewById(R.id.loadingVideoView).getVisibility());
        assertEquals("VIDEO", callback.states.get(0).getPlayType());
        assertEquals("Movie", callback.states.get(0).getTitleName());
        // playing: the first audio track is selected once prepared
        assertEquals(List.of(1), player.selected);
        List<String> sent = new ArrayList<>();
        // Collects the actions of every broadcast sent so far, then checks that three expected
        // actions are among them.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
        assertTrue(sent.containsAll(List.of("rose.audio.open.start", "com.renmeren.play.state.remote.get",
                "com.renmeren.common.ACTION_ROSE_DUAL_DISPALY_INFO")));
        // After another 500 ms, a second state reaches the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, callback.states.size());

        // Once the callback is unregistered, two more seconds bring no more states.
        callback.screen.unregisterCallback("VIDEO");
        int received = callback.states.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(received, callback.states.size());
    }

    @Test
    public void smiBesideTheVideoIsShownByTheRefreshLoop() throws Exception {
        startService();
        // Each row holds the movie name, the charset the SMI is written in, a leading byte-order
        // mark or nothing, and the caption that starts at 1000 ms.
        String[][] files = {{"bom.mp4", "UTF-8", "\uFEFF", "second line"}, {"korean.mp4", "MS949", "", "\uB458\uC9F8 \uC904"}};
        for (String[] file : files) {
            String smi = file[2] + "<SAMI>\r\n<BODY>\r\n"
                    + "<SYNC Start=0><P Class=KRCC>first\r\n"
                    + "<SYNC Start=1000><P Class=KRCC>" + file[3] + "\r\n"
                    + "<SYNC Start=2000><P Class=KRCC>third\r\n"
                    + "<SYNC Start=3000><P Class=KRCC>fourth\r\n"
                    + "<SYNC Start=4000><P Class=KRCC>last\r\n</BODY>\r\n</SAMI>\r\n";
            File movie = new File(app.getFilesDir(), file[0]);
            // The SMI sits beside the movie with the same base name.
            try (FileOutputStream out = new FileOutputStream(movie.getPath().replace(".mp4", ".smi"))) {
                out.write(smi.getBytes(Charset.forName(file[1])));
            }
            sendVideoData(file[0], 1500, true);
            prepare();
            TextView subtitle = bigView().findViewById(R.id.MoviePlayer_Subtitle);
            // Playback starts at 1500 ms, so the caption shown is the one that began at 1000 ms.
            runUntil(() -> subtitle.getText().length() != 0);
            assertEquals(file[1], file[3], subtitle.getText().toString().trim());
            videoView().seekTo(1000); // a caption's own start shows that caption
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(file[1], file[3], subtitle.getText().toString().trim());
            videoView().seekTo(4000); // and so does the file's last caption
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(file[1], "last", subtitle.getText().toString().trim());
        }
    }

    @Test
    public void sendDataWithoutUriShowsDataErrorAndStartsNoVideo() {
        startService();
        Bundle data = new Bundle();
        data.putBoolean("video_play_state", true);
        sendVideo("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA", data);
        // get() throws if no toast broadcast was sent.
        Intent toast = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.renmeren.show.toast.noti".equals(intent.getAction())).findFirst().get();
        assertEquals("data error", toast.getStringExtra("message"));
        assertEquals(null, shadowVideo().getVideoURIString());
        // Without a URI, no video is set and the loading view stays hidden.
        assertEquals(View.GONE, bigView().findViewById(R.id.loadingVideoView).getVisibility());
    }

    @Test
    public void unsupportedVideoIsReloadedOnceThenReportedAsAnError() throws Exception {
        startService();
        RecordingCallback callback = register("VIDEO");
        File movie = sendVideoData("movie.mp4", 0, true);
        MediaPlayer.OnErrorListener onError = shadowVideo().getOnErrorListener();
        // The first error is handled (returns true) and the same path is loaded again, without
        // telling the callback.
        assertTrue(onError.onError(new PreparedPlayer(), -1010, 0));
        assertEquals(movie.getPath(), shadowVideo().getVideoPath());
        assertEquals(0, callback.errors);

        // A second error is reported once and stops the view.
        assertTrue(onError.onError(new PreparedPlayer(), -1010, 0));
        assertEquals(1, callback.errors);
        assertEquals(ShadowVideoView.STOP, shadowVideo().getCurrentVideoState());
    }

    @Test
    public void audioTrackChangeSelectsThatTrack() throws Exception {
        startService();
        // Paused, so the only selectTrack call recorded is the one the track change makes.
        sendVideoData("movie.mp4", 0, false);
        PreparedPlayer player = prepare();
        Bundle track = new Bundle();
        track.putInt("video_audio_track_pos", 2);
        sendVideo("com.renmeren.common.ACTION_DUAL_WINDOW_SEND_AUDIO_TRACK_CHANGE", track);
        assertEquals(List.of(2), player.selected);
    }

    @Test
    public void seekMovesThePlayerOnlyWhileHdmiOutputIsInUse() {
        startService();
        sendVideoData("movie.mp4", 0, true);
        Bundle seek = new Bundle();
        seek.putInt("seekToPosition", 4000);
        send("com.renmeren.remote.play.seekto", seek);
        // With HDMI output in use, the seek moves the view to 4000.
        assertEquals(4000, videoView().getCurrentPosition());

        // With the HDMI flag off, a seek to 9000 leaves the position at 4000.
        Provider.setHdmiDB(app, false);
        seek.putInt("seekToPosition", 9000);
        send("com.renmeren.remote.play.seekto", seek);
        assertEquals(4000, videoView().getCurrentPosition());
    }

    @Test
    public void togglePauseSocketIconAndAudioInfoPauseAPlayingVideo() {
        startPlaying();
        send("com.renmeren.play.togglepause", null);
        assertEquals(ShadowVideoView.PAUSE, shadowVideo().getCurrentVideoState());
        send("com.renmeren.play.togglepause", null);
        assertEquals(ShadowVideoView.START, shadowVideo().getCurrentVideoState());

        Bundle icon = new Bundle();
        icon.putInt("id", 1);
        // Icon id 1 pauses playback.
        send("com.renmeren.common.ACTION_SOCKET_CMD_ICON_CHANGE", icon);
        assertEquals(ShadowVideoView.PAUSE, shadowVideo().getCurrentVideoState());

        // Resumes first, so the pause seen after the audio info broadcast comes from that
        // broadcast.
        send("com.renmeren.play.togglepause", null);
        send("com.renmeren.common.ACTION_ROSE_AUDIO_INFO", null);
        assertEquals(ShadowVideoView.PAUSE, shadowVideo().getCurrentVideoState());
    }

    @Test
    public void closeAndHdmiOffStopAndHideTheVideo() {
        startService();
        for (String key : new String[]{"com.renmeren.common.ACTION_DUAL_WINDOW_SEND_CLOSE",
                "com.renmeren.common.ACTION_DUAL_WINDOW_SEND_HDMI_OFF"}) {
            // Each key gets a freshly prepared video before it closes it.
            sendVideoData("movie.mp4", 0, true);
            prepare();
            sendVideo(key, null);
            assertEquals(key, ShadowVideoView.STOP, shadowVideo().getCurrentVideoState());
            assertEquals(key, View.GONE, videoView().getVisibility());
            // The panel content is shown again once the video is hidden.
            assertEquals(key, View.VISIBLE, bigView().findViewById(R.id.rl_content).getVisibility());
        }
    }

    @Test
    public void audioFocusLossStopsAndCompletionReachesTheCallback() throws Exception {
        startService();
        RecordingCallback callback = register("VIDEO");
        sendVideoData("movie.mp4", 0, true);
        PreparedPlayer player = prepare();
        // Completion reaches the callback straight away.
        shadowVideo().getOnCompletionListener().onCompletion(player);
        assertEquals(1, callback.completions);

        sendVideoData("movie.mp4", 0, true);
        prepare();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Losing audio focus stops the video but leaves the loading view shown.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowVideoView.STOP, shadowVideo().getCurrentVideoState());
        assertEquals(View.VISIBLE, bigView().findViewById(R.id.loadingVideoView).getVisibility());
    }
}
