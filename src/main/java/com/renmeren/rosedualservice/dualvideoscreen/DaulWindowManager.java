/*
 * Keeps at most one DualWindowBigView in a static field, so the window and its players are shared
 * by the whole process rather than tied to one caller. createBigWindow must succeed before any
 * other call has an effect. After that, the setters forward playback data and commands, and the
 * getters read the view's position, duration, buffer and players. removeBigWindow detaches the
 * view and clears the field, after which createBigWindow can add a fresh one.
 */
package com.renmeren.rosedualservice.dualvideoscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;

import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.remotecontrol.define.ControlConst;
import com.renmeren.rosedualservice.data.WebSymphonyPremiumSubTitle;

import java.util.ArrayList;

/**
 * Owns the one DualWindowBigView on the second (HDMI) display and hands each call on to it. Every
 * call does nothing, and every query answers false, 0 or null, while there is no window.
 */
public class DaulWindowManager {
    /**
     * Null means there is no window; it is set only after addView succeeds and cleared only in
     * removeBigWindow.
     */
    private static DualWindowBigView mBigWindow;

    /**
     * Adds the window full-screen on display 1 as an overlay that takes no focus or touch. False
     * when there is no second display or the window is already there.
     */
    public static boolean createBigWindow(Context context, DualWindowBigView.onVideoPlayListener listener) {
        // A second create returns false without touching the existing window, so that window's
        // playback goes on.
        if (mBigWindow != null) {
            return false;
        }
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        // Index 1 below is used as the second display; with a single display there is none.
        if (displays.length < 2) {
            return false;
        }
        // The view and its WindowManager both come from the second display's context, which places
        // the window on that display.
        Context displayContext = context.createDisplayContext(displays[1]);
        WindowManager windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        // Full-screen and translucent, and flagged to take neither focus nor touch, so input keeps
        // going to the device's other windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        DualWindowBigView bigWindow = new DualWindowBigView(displayContext, listener);
        // If addView throws, for instance without the overlay permission that a
        // TYPE_APPLICATION_OVERLAY window needs, mBigWindow stays null and a later call may retry.
        windowManager.addView(bigWindow, params);
        mBigWindow = bigWindow;
        return true;
    }

    public static void removeBigWindow(Context context) {
        if (mBigWindow != null) {
            // The view's own context is the display context from createBigWindow, so this reaches
            // the same WindowManager that added the view.
            WindowManager windowManager = (WindowManager) mBigWindow.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mBigWindow);
            mBigWindow = null;
        }
    }

    public static boolean isWindowShowing() {
        return mBigWindow != null;
    }

    public static void setDualViewVisible(boolean isVisible) {
        if (mBigWindow != null) mBigWindow.setDualViewVisible(isVisible);
    }

    public static void setVideoVisible(boolean isVisible) {
        if (mBigWindow != null) mBigWindow.setVideoVisible(isVisible);
    }

    public static void setImmediatelyNoneState() {
        if (mBigWindow != null) mBigWindow.setImmediatelyNoneState();
    }

    public static void setExoPlayer(boolean isExoPlayer) {
        if (mBigWindow != null) mBigWindow.setExoPlayer(isExoPlayer);
    }

    /**
     * Hands a whole ExoPlayer source to the view in one call: video and audio paths or manifests,
     * start position, whether to play, DRM flag and subtitle data.
     */
    public static void setDataExo(String videoPath, ArrayList<String> audioPath, int startPos,
                                  String videoManifest, String audioManifest, boolean isPlay, boolean isLocalDRM,
                                  String subtitle, ArrayList<WebSymphonyPremiumSubTitle> subTitleArr,
                                  String poToken, String visitorId) {
        if (mBigWindow != null) {
            mBigWindow.setDataExo(videoPath, audioPath, startPos, videoManifest, audioManifest, isPlay,
                    isLocalDRM, subtitle, subTitleArr, poToken, visitorId);
        }
    }

    public static void setData(String videoPath) {
        if (mBigWindow != null) mBigWindow.setData(videoPath);
    }

    /**
     * Forwards to setChangeResoultionExo, which takes only the stream paths, manifests and start
     * position, not the play, DRM or subtitle arguments of setDataExo.
     */
    public static void setDataChangeExo(String videoPath, ArrayList<String> audioPath, int startPos,
                                        String videoManifest, String audioManifest) {
        if (mBigWindow != null) {
            mBigWindow.setChangeResoultionExo(videoPath, audioPath, startPos, videoManifest, audioManifest);
        }
    }

    public static void seekToVideo(int position) {
        if (mBigWindow != null) mBigWindow.onSeek(position);
    }

    public static void stopPlayVideo() {
        if (mBigWindow != null) mBigWindow.onStop();
    }

    public static void pausePlayVideo() {
        if (mBigWindow != null) mBigWindow.onPause();
    }

    public static void playPlayVideo() {
        if (mBigWindow != null) mBigWindow.onPlay();
    }

    public static void setAudioTrack() {
        if (mBigWindow != null) mBigWindow.onAudioTrack();
    }

    public static void setAudioTrackChange(int trackIndex) {
        if (mBigWindow != null) mBigWindow.setAudioTrackChange(trackIndex);
    }

    public static void setShowLoading(boolean isShow) {
        if (mBigWindow != null) mBigWindow.setShowLoading(isShow);
    }

    public static void setDisplayInfo(String displayInfo) {
        if (mBigWindow != null) mBigWindow.setDisplayInfo(displayInfo);
    }

    public static void setCurrentState(CurrentStateItem currentStateItem, int width) {
        if (mBigWindow != null) mBigWindow.setCurrentState(currentStateItem, width);
    }

    /**
     * The art behind the same URL has changed, so it is loaded again without the disk cache.
     */
    public static void setMetaChangeImage() {
        if (mBigWindow != null) mBigWindow.setloadImage(false, ControlConst.PLAY_TYPE.MUSIC.toString());
    }

    /**
     * Passes the new state to the view's setProgressTint.
     */
    public static void setPlayTypeChange(CurrentStateItem currentStateItem) {
        if (mBigWindow != null) mBigWindow.setProgressTint(currentStateItem);
    }

    public static void setSubTitleChange(String subtitle) {
        if (mBigWindow != null) mBigWindow.setSubTitleChange(subtitle);
    }

    public static void updateSmi() {
        if (mBigWindow != null) mBigWindow.updateSmi();
    }

    /**
     * Without a window, these queries answer as an idle player would: not playing, with position,
     * duration and buffer all 0.
     */
    public static boolean isPlaying() {
        return mBigWindow != null && mBigWindow.isPlaying();
    }

    public static int getPosition() {
        return mBigWindow != null ? mBigWindow.getVideoPosition() : 0;
    }

    public static int getDuration() {
        return mBigWindow != null ? mBigWindow.getVideoDuration() : 0;
    }

    public static int getBuf() {
        return mBigWindow != null ? mBigWindow.getVideoBuf() : 0;
    }

    /**
     * Both player getters return null while no window exists, so callers must check before use.
     */
    public static ExoPlayer getExoPlayer() {
        return mBigWindow != null ? mBigWindow.getExoPlayer() : null;
    }

    public static VideoView getVideoPlayer() {
        return mBigWindow != null ? mBigWindow.getVideoPlayer() : null;
    }
}
