/*
 * Robolectric tests for the ExoPlayer path of the video window. Each test starts the service and
 * sends video data with video_type_exo set. It then checks one of three things: the player that
 * DaulWindowManager.getExoPlayer returns, the states and errors a registered callback records, or
 * the requests that reach a local HTTP server. Only tests that need the server start it. It
 * records request headers by path in requests and answers from bodies, so a test fills bodies
 * before sending a URI and reads requests afterwards. stopServer runs after every test and stops
 * the server if one was started.
 */
package com.renmeren.rosedualservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.renmeren.rosedualservice.dualvideoscreen.DaulWindowManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ExoPlayerPathTest extends ServiceTestBase {

    /**
     * Null until startServer runs, which is why stopServer checks it before stopping.
     */
    private HttpServer server;
    /** Request headers of each path the local server was asked for. */
    private final Map<String, Headers> requests = new ConcurrentHashMap<>();
    /** Bodies the local server answers with, by path. */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    /** Serves 127.0.0.1: records each request, answers a body or 404, and stalls on /stall paths. */
    private String startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the URL returned below carries the real
        // one. The second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread as needed, so a stalled /stall request
        // does not block the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Recorded before the stall and before answering, so a test sees the request even if
            // the response never finishes. A repeated path overwrites the earlier headers.
            requests.put(exchange.getRequestURI().getPath(), exchange.getRequestHeaders());
            if (exchange.getRequestURI().getPath().startsWith("/stall")) {
                try {
                    // Holds the response for three seconds so the player waits. An interrupt only
                    // ends the wait early.
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            }
            String body = bodies.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The length is body.length() in chars, which equals the byte count only for ASCII
                // bodies such as the playlist used here.
                exchange.sendResponseHeaders(200, body.length());
                exchange.getResponseBody().write(body.getBytes());
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with zero delay frees the port before the next test.
        if (server != null) server.stop(0);
    }

    /** A one-second 16-bit mono PCM WAV file. */
    private File wavFile(String name) throws IOException {
        // One second at 44100 Hz with 16-bit samples is 2 bytes per sample, so dataSize is 88200.
        // It follows a 44-byte header. The buffer starts zeroed, so the samples are silence.
        int rate = 44100;
        int dataSize = rate * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Standard little-endian RIFF/WAVE header. The RIFF size is 36 + dataSize. Next comes a
        // 16-byte fmt chunk: format 1 (PCM), 1 channel, the rate, byte rate rate*2, block align 2
        // and 16 bits per sample. Last is the data chunk with its size.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        // Written under the app's files dir and sent by plain path.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /**
     * video_type_exo sends the request down the ExoPlayer path. A non-null extras bundle is reused
     * and changed in place.
     */
    private void sendExoData(String uri, Bundle extras) {
        Bundle data = extras != null ? extras : new Bundle();
        data.putString("video_uri", uri);
        data.putBoolean("video_type_exo", true);
        // Keeps a caller's video_play_state and defaults it to true, so tests play unless they
        // pass false.
        data.putBoolean("video_play_state", data.getBoolean("video_play_state", true));
        sendVideo("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA", data);
    }

    @Test
    public void localMediaFilePlaysToPreparedAndReportsItsTrackText() throws Exception {
        startService();
        RecordingCallback callback = register("YOUTUBE");
        sendExoData(wavFile("clip.wav").getPath(), null);
        runUntil(() -> !callback.states.isEmpty());
        // A mono WAV at 44100 Hz is reported as RAW 44kHz 1Ch.
        assertEquals("YOUTUBE", callback.states.get(0).getPlayType());
        assertEquals("RAW 44kHz 1Ch", callback.states.get(0).getTrackInfo());
        runUntil(() -> callback.completions == 1); // played to its end
    }

    @Test
    public void missingFileEndsInErrorOnYoutubeCallbackAndClearsTheCache() throws Exception {
        // A file planted under the cache dir before the service starts. The failed playback has to
        // delete it.
        File cached = new File(new File(app.getCacheDir(), "dir"), "segment");
        // Both calls return true only when the tree did not exist yet, so the precondition is
        // checked here.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        startService();
        RecordingCallback callback = register("YOUTUBE");
        // This path names a file that is never written, so loading fails.
        sendExoData(new File(app.getFilesDir(), "missing.mp4").getPath(), null);
        runUntil(() -> callback.errors == 1);
        assertFalse(cached.exists());
    }

    @Test
    public void subtitleListBecomesSubRipTracksAndSubtitleChangeSelectsOrDisablesThem() throws Exception {
        startService();
        Bundle extras = new Bundle();
        // A JSON list of language and url pairs. Order is kept, so index 1 is the en entry checked
        // below.
        extras.putString("sub_title", "[{\"language\":\"ko\",\"url\":\"/sdcard/ko.srt\"},"
                + "{\"language\":\"en\",\"url\":\"/sdcard/en.srt\"}]");
        extras.putString("subtitle_option", "en");
        sendExoData(wavFile("clip.wav").getPath(), extras);
        // Read straight after sending, with no waiting, so the subtitle configurations must
        // already be on the media item.
        ExoPlayer player = DaulWindowManager.getExoPlayer();
        List<MediaItem.SubtitleConfiguration> subtitles =
                player.getCurrentMediaItem().localConfiguration.subtitleConfigurations;
        assertEquals(2, subtitles.size());
        assertEquals(MimeTypes.APPLICATION_SUBRIP, subtitles.get(1).mimeType);
        assertEquals("en", subtitles.get(1).language);
        assertEquals("/sdcard/en.srt", subtitles.get(1).uri.toString());

        // One Intent is reused: the second broadcast only changes Value from off to ko.
        Intent off = new Intent("com.renmeren.common.ACTION_SYMPHONY_PR_SUBTITLE_CHANGE").putExtra("Value", "off");
        app.sendBroadcast(off);
        idle();
        // off disables the whole text track type.
        assertTrue(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        app.sendBroadcast(off.putExtra("Value", "ko"));
        idle();
        assertFalse(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        // A language value enables text again and makes that language the preferred one.
        assertEquals(List.of("ko"), player.getTrackSelectionParameters().preferredTextLanguages);
    }

    @Test
    public void resolutionChangeKeepsThePosition() throws Exception {
        startService();
        RecordingCallback callback = register("YOUTUBE");
        Bundle paused = new Bundle();
        // Paused, so the position stays at the seek's 600 while the source changes.
        paused.putBoolean("video_play_state", false);
        sendExoData(wavFile("low.wav").getPath(), paused);
        runUntil(() -> !callback.states.isEmpty());
        Bundle seek = new Bundle();
        seek.putInt("seekToPosition", 600);
        send("com.renmeren.remote.play.seekto", seek);

        Bundle change = new Bundle();
        String high = wavFile("high.wav").getPath();
        change.putString("video_uri", high);
        // Only the new URI is sent, so the player has to keep the current position by itself.
        sendVideo("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA_RESOULTION_CHANGE", change);
        ExoPlayer player = DaulWindowManager.getExoPlayer();
        assertEquals(high, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(600, player.getCurrentPosition());
    }

    @Test
    public void bugsFullHdPlaylistIsRequestedAsHlsWithStoredAuthFromTheStart() throws Exception {
        String base = startServer();
        // Stored in Settings.System before the service starts, because the headers are checked on
        // the very first playlist request.
        Settings.System.putString(app.getContentResolver(), "bugs_auth", "Bearer bugs-token");
        Settings.System.putString(app.getContentResolver(), "bugs_agent", "BugsAgent/1.0");
        startService();
        Bundle extras = new Bundle();
        // A start position is passed, yet the assertion below expects the player at 0.
        extras.putInt("video_current_pos", 5000);
        String playlist = "/mv.bugs.co.kr/playlist/fullhd/1.m3u8";
        // A minimal VOD playlist: one 10-second segment, seg.ts, named relative to the playlist
        // URL, then ENDLIST.
        bodies.put(playlist, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg.ts\n#EXT-X-ENDLIST\n");
        sendExoData(base + playlist, extras);
        assertEquals(0, DaulWindowManager.getExoPlayer().getCurrentPosition());
        // an HLS source reads the playlist and asks for its segment, with the same headers
        String segment = "/mv.bugs.co.kr/playlist/fullhd/seg.ts";
        // seg.ts is named only inside the playlist, so a request for it proves the playlist was
        // fetched and parsed.
        runUntil(() -> requests.containsKey(segment));
        for (String path : new String[]{playlist, segment}) {
            // getFirst returns the first value of the header, or null if it is absent, and null
            // fails the equals.
            assertEquals("Bearer bugs-token", requests.get(path).getFirst("Authorization"));
            assertEquals("BugsAgent/1.0", requests.get(path).getFirst("User-Agent"));
        }
    }

    @Test
    public void poTokenAndVisitorIdAreSentAsHeaders() throws Exception {
        String base = startServer();
        startService();
        Bundle extras = new Bundle();
        extras.putString("youtube_po_token", "po-token");
        extras.putString("youtube_visitor_id", "visitor");
        sendExoData(base + "/video.mp4", extras);
        runUntil(() -> requests.containsKey("/video.mp4"));
        // Headers looks names up without regard to case, so the casing here need not match what
        // the client sent.
        assertEquals("po-token", requests.get("/video.mp4").getFirst("X-Goog-Po-Token"));
        assertEquals("visitor", requests.get("/video.mp4").getFirst("X-Goog-Visitor-Id"));
    }

    /**
     * Builds a static one-period DASH manifest with a single representation whose media is at url.
     * SegmentBase gives an initialization range of 0-699 and an index range of 700-900 within that
     * file.
     */
    private static String mpd(String mimeType, String codecs, String url) {
        return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT10S\" minBufferTime=\"PT1S\"><Period>"
                + "<AdaptationSet mimeType=\"" + mimeType + "\"><Representation id=\"1\" bandwidth=\"100000\""
                + " codecs=\"" + codecs + "\"><BaseURL>" + url + "</BaseURL>"
                + "<SegmentBase indexRange=\"700-900\"><Initialization range=\"0-699\"/></SegmentBase>"
                + "</Representation></AdaptationSet></Period></MPD>";
    }

    @Test
    public void dashManifestTextsAndSeparateAudioAreLoadedTogether() throws Exception {
        // the device's decoders for the two tracks
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        // Adds an AAC decoder, 48 kHz stereo, for the mp4a.40.2 representation.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2))
                        .setIsEncoder(false).build()).build());
        // Clears decoder lookups cached earlier, so the codecs just added are found.
        MediaCodecUtil.clearDecoderInfoCache();
        String base = startServer();
        startService();
        Bundle extras = new Bundle();
        // Video and audio come as separate manifest strings, each pointing at its own file on the
        // local server.
        extras.putString("youtube_dash_manifest_str_video", mpd("video/mp4", "avc1.4d401e", base + "/v.mp4"));
        extras.putString("youtube_dash_manifest_str_audio", mpd("audio/mp4", "mp4a.40.2", base + "/a.mp4"));
        // audio_uri is also set; the test checks only that both manifest files are requested.
        extras.putStringArrayList("audio_uri", new ArrayList<>(List.of(base + "/audio")));
        sendExoData(base + "/video", extras);
        // The test passes only once both /v.mp4 and /a.mp4 have been requested, so both manifests
        // must load.
        runUntil(() -> requests.containsKey("/v.mp4") && requests.containsKey("/a.mp4"));
    }

    @Test
    @Config(instrumentedPackages = "com.renmeren.rosedualservice.dualvideoscreen") // its clock is the test's
    public void twentySecondsOfBufferingAskForALowerResolution() throws Exception {
        String base = startServer();
        startService();
        // /stall.mp4 has no body and its answer is held for three seconds, so playback enters
        // buffering.
        sendExoData(base + "/stall.mp4", null);
        ExoPlayer player = DaulWindowManager.getExoPlayer();
        runUntil(() -> player.getPlaybackState() == Player.STATE_BUFFERING);
        // Nineteen seconds of main-looper time, under the twenty-second limit, must not send a
        // downgrade request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(ExoPlayerPathTest::isDowngrade));
        // 2.5 s more makes 21.5 s, past twenty. By then the downgrade broadcast must be sent and
        // the player back to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(ExoPlayerPathTest::isDowngrade));
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /**
     * Matches on the action only; extras are not checked.
     */
    private static boolean isDowngrade(Intent intent) {
        return "com.renmeren.common.ACTION_ROSE_REQUEST_RESOLUTION_DOWNGRADE".equals(intent.getAction());
    }
}
