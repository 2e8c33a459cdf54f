/*
 * Runs a window on a second (HDMI) display for video playback and reports playback state back to
 * remote clients. onStartCommand creates the window through DaulWindowManager, registers a display
 * listener and a broadcast receiver, and moves the service to the foreground. Broadcasts then
 * carry video data, play/pause, seek and HDMI changes, which the receiver hands to
 * DaulWindowManager. When the window's player reports it is prepared, a REFRESH message loop
 * starts and pushes a CurrentStateItem about every 500 ms to whichever IRemoteCallback registered
 * through the binder stub. mIsExoType is shared by all of these paths: it picks the player to
 * read, the callback to notify and whether subtitles are updated, and it returns to NONE whenever
 * the video is hidden.
 */
package com.renmeren.rosedualservice.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;

import androidx.core.app.NotificationCompat;
import androidx.media3.exoplayer.ExoPlayer;

import com.renmeren.dualvideoscreen.IDualVideoScreen;
import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.remotecontrol.define.ControlConst;
import com.renmeren.rosedualservice.R;
import com.renmeren.rosedualservice.common.Define;
import com.renmeren.rosedualservice.common.Provider;
import com.renmeren.rosedualservice.common.UtilKt;
import com.renmeren.rosedualservice.data.WebSymphonyPremiumSubTitle;
import com.renmeren.rosedualservice.dualvideoscreen.DaulWindowManager;
import com.renmeren.rosedualservice.dualvideoscreen.DualWindowBigView;
import com.renmeren.rosedualservice.dualvideoscreen.ITag;
import com.renmeren.rosedualservice.dualvideoscreen.VideoView;
import com.renmeren.view.music.IRemoteCallback;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Started as a sticky foreground service and also bindable; nearly all work runs on the main
 * thread through the receiver, the handlers and the player listener.
 */
public class DualWindowService extends Service {
    /**
     * Taken from VIDEO_PLAY_STATE on every send-data broadcast; onPrepared reads it to decide
     * between play and pause once the player is ready.
     */
    public boolean mIsPlayVideo;
    /**
     * Bundle keys read from ACTION_ROSE_VIDEO broadcasts and from the togglepause and audio-track
     * extras.
     */
    public static final String AUDIO_URI = "audio_uri";
    public static final String VIDEO_URI = "video_uri";
    public static final String VIDEO_IMAGE_URL = "video_image_url";
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_CURRENT_POS = "video_current_pos";
    public static final String VIDEO_PLAY_STATE = "video_play_state";
    public static final String VIDEO_TYPE_EXO = "video_type_exo";
    public static final String VIDEO_LOADING = "video_loading";
    public static final String PLAYER_PAUSE = "player_pause";
    public static final String VIDEO_TRACK_INFO = "video_track_info";
    public static final String VIDEO_AUDIO_TRACK_POS = "video_audio_track_pos";
    private String LOG_TAG = "DualWindowService";
    /**
     * Play type passed to the last registerCallback with a non-null callback; unregisterCallback
     * compares against it before clearing the second callback slot.
     */
    private String mCurrentType;
    private String mVideoThumbnailUrl;
    private String mVideoTitle;
    private String mVideoTrackInfo;
    /**
     * One of NONE, VIDEO or YOUTUBE. Each send-data broadcast sets it from VIDEO_TYPE_EXO, and
     * setDualVideoVisible(false) resets it to NONE; sendPlayState, refreshNow and the player
     * listener all branch on it.
     */
    private int mIsExoType = NONE;
    private boolean mIsLocalDRM = false;
    /**
     * Holds the "id" extra of the power-sleep broadcast; a value of 1 keeps the dual view hidden
     * when setDualVisible runs.
     */
    public int mIsSleep;
    /**
     * Start position for the next item; reset to 0 before each send-data bundle is read, and
     * refilled from the live player on a resolution change.
     */
    private int mCurPos;
    /**
     * Both manifests are reset to null before each read, so a manifest from a previous item is
     * never passed with a new URI.
     */
    private String mDashManifestVideo;
    private String mDashManifestAudio;
    public  static final String YOUTUBE_DASH_MANIFEST_STR_VIDEO = "youtube_dash_manifest_str_video";
    public  static final String YOUTUBE_DASH_MANIFEST_STR_AUDIO = "youtube_dash_manifest_str_audio";

    public static final String YOUTUBE_PO_TOKEN = "youtube_po_token";
    public static final String YOUTUBE_VISITOR_ID = "youtube_visitor_id";
    /**
     * Play type from the latest current-state broadcast. MUSIC enables the delayed metadata image
     * refresh, and NONE lets unregisterCallback clear the second callback slot unconditionally.
     */
    private String mCurPlyerType;

    /**
     * VIDEO-type clients use mVideoCallback; a client registered under any other type string uses
     * mYoutubeCallback.
     */
    private IRemoteCallback mVideoCallback;
    private IRemoteCallback mYoutubeCallback;
    /**
     * Updated from sysfs, from display add/remove events and from HDMI broadcasts; the last writer
     * decides whether setWindowAddRemove adds or removes the window.
     */
    private boolean mIsHdmiConnect;
    private DisplayManager mDisplaymanager;
    /**
     * Latest displayInfo broadcast, kept so onPrepared can rebroadcast it once playback starts.
     */
    private String mDisplayInfo;

    private static final int NONE = 0;      //접속 초기
    private static final int VIDEO = 1;     //  video
    private static final int YOUTUBE = 2;   //  youtube
    /**
     * Message code for the periodic state push handled by mHandler.
     */
    private static final int REFRESH = 1;
    private static final int QUIT = 2;


    /**
     * Gives mCurPlyerType a value before any state broadcast arrives, so the equals calls on it in
     * unregisterCallback do not start from null.
     */
    public DualWindowService() {
        mCurPlyerType = ControlConst.PLAY_TYPE.NONE.toString();
    }


    /**
     * Returned from onBind. Clients register one callback per play type, and only the VIDEO string
     * selects the video slot.
     */
    public class ServiceStub extends IDualVideoScreen.Stub {
        /**
         * A null callback is ignored completely, including mCurrentType. The method returns false
         * in every case.
         */
        public boolean registerCallback(String playtype, IRemoteCallback cb) throws RemoteException {
            if (cb != null) {
                mCurrentType = playtype;
                if (playtype.equals(ControlConst.PLAY_TYPE.VIDEO.toString()))
                    mVideoCallback = cb;
                else
                    mYoutubeCallback = cb;
            }
            return false;
        }

        /**
         * The video slot is always cleared. The other slot is cleared only when no type is
         * recorded, the player type is NONE, or the caller's type matches the last registration,
         * so an unregister from one type does not drop a callback that a different type registered
         * later.
         */
        public void unregisterCallback(String playtype) throws RemoteException {
            if (playtype.equals(ControlConst.PLAY_TYPE.VIDEO.toString()))
                mVideoCallback = null;
            else {
                if (mCurrentType == null || mCurPlyerType.equals(ControlConst.PLAY_TYPE.NONE.toString()) ||
                        mCurrentType.equals(playtype))
                        mYoutubeCallback = null;
            }
        }
    }

    /**
     * One stub instance serves every bind.
     */
    private final IBinder mBinder = new ServiceStub();

    /**
     * The window is created only if it is not already showing. In that case HDMI presence is read
     * from sysfs to set view visibility, and the video surface starts hidden, which also resets
     * mIsExoType. Foreground start and receiver registration follow, and the service finishes by
     * broadcasting a request for the current HDMI mode. START_STICKY lets the system restart the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mDisplaymanager = (DisplayManager) getApplicationContext().getSystemService(DISPLAY_SERVICE);
        mDisplaymanager.registerDisplayListener(mDisplayListener,null);
        // Each start clears the suspend property; the ACTION_DUAL_DISPLAY_SUSPEND broadcast later
        // sets it to "1" or "0".
        SystemProperties.set("rose.display0.suspend", "0");
        if(!DaulWindowManager.isWindowShowing()) {
          DaulWindowManager.createBigWindow(getApplicationContext(), mVideoPlayListener);
            mIsHdmiConnect = isHdmiSwitchSet();
            setDualViewVisible(mIsHdmiConnect);
            setDualVideoVisible(false);
        }
        startForeground(this);
        registerRoseMenuBR();
        Intent responseIntent = new Intent("com.renmeren.common.ACTION_ROSE_HDMI_GET_CUR_MODE");
        getApplicationContext().sendBroadcast(responseIntent);
        return START_STICKY;
    }

    /**
     * Nulling mHandler turns queueNextRefresh, setDualVideoVisible and mPauseRunnable into no-ops
     * for REFRESH afterwards. Pending HDMI checks are also removed so they cannot touch the window
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            mHandler.removeMessages(REFRESH);
            mHandler = null;
        }
        mHdmiOnOffHandler.removeCallbacks(mHdmiOnOffRunnable);
        mHdmiOnHandler.removeCallbacks(mHdmiOnRunnable);
        if(mRoseMenuBR != null)
            unregisterReceiver(mRoseMenuBR);
        if(mDisplaymanager != null &&
                mDisplayListener != null)
                mDisplaymanager.unregisterDisplayListener(mDisplayListener);
    }


    /**
     * The displayId is not inspected: adding any display counts as an HDMI connect, and removing
     * any display counts as a disconnect.
     */
    DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
            if(!mIsHdmiConnect)
                mIsHdmiConnect = true;
            setWindowAddRemove(mIsHdmiConnect);
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if(mIsHdmiConnect)
                mIsHdmiConnect = false;
            setWindowAddRemove(mIsHdmiConnect);
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    private void setDualViewVisible(boolean isVisible) {
        DaulWindowManager.setDualViewVisible(isVisible);
    }

    /**
     * Every action registered here is dispatched inside mRoseMenuBR. ACTION_ROSE_SERVICE and
     * ACTION_ROSE_VIDEO are further split on their BR_KEY string extra.
     */
    private void registerRoseMenuBR(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmeren.common.ACTION_ROSE_META_DATA_CHANGE");       //image 변경시
        filter.addAction("com.renmeren.common.ACTION_DISPLAY_CURRENT_STATE_CHANGE");   //State 정보
        filter.addAction("com.renmeren.common.ACTION_DISPLAY_INFO_CHANGE");            //display info 변경시
        filter.addAction("com.renmeren.common.ACTION_SOCKET_CMD_ICON_CHANGE");
        filter.addAction("com.renmeren.common.ACTION_ROSE_VIDEO");
        filter.addAction("com.renmeren.common.ACTION_ROSE_SERVICE");
        filter.addAction("android.intent.action.HDMIINTENT");
        filter.addAction("com.renmeren.common.HDMIINTENT_ERROR_RECHECK");
        filter.addAction("com.renmeren.remote.play.seekto");
        filter.addAction("com.renmeren.play.togglepause");
        filter.addAction("com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE");
        filter.addAction("com.renmeren.common.ACTION_ROSE_AUDIO_INFO");
        filter.addAction("com.renmeren.common.ACTION_SYMPHONY_PR_SUBTITLE_CHANGE");
        registerReceiver(mRoseMenuBR, filter);
    }

    /**
     * Computed in the HDMI branch from the stored HDMI flag and the plug state, and logged there.
     */
    private boolean mIsWindowAdd;

    BroadcastReceiver mRoseMenuBR = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //HDMI
            if(intent.getAction().equals("android.intent.action.HDMIINTENT") ||
                    intent.getAction().equals("com.renmeren.common.HDMIINTENT_ERROR_RECHECK")){
                    // The "state" extra is recorded, but the window change waits 1 s in
                    // mHdmiOnOffRunnable, which rereads HDMI itself. Removing the pending runnable
                    // first collapses a burst of HDMI broadcasts into a single check.
                    mIsHdmiConnect = intent.getBooleanExtra("state", false);
                    mIsWindowAdd = Provider.getHdmiDB(context) && mIsHdmiConnect;
                    Log.d(LOG_TAG, "devuser >>>  HDMI_PLUGGED  = "+mIsHdmiConnect +"  /   mIsWindowAdd= "+mIsWindowAdd);
                    mHdmiOnOffHandler.removeCallbacks(mHdmiOnOffRunnable);
                    mHdmiOnOffHandler.postDelayed(mHdmiOnOffRunnable, Define.AUTO_TIME_1_SEC);

            }else if(intent.getAction().equals("com.renmeren.common.ACTION_ROSE_SERVICE")) {
                // Only the power-sleep key is handled; mIsSleep takes effect the next time
                // setDualVisible runs.
                String value = intent.getExtras().getString("BR_KEY");
                if(value.equals("com.renmeren.common.ACTION_ROSE_POWER_SLEEP"))
                   mIsSleep = intent.getIntExtra("id", 0);

            }else if(intent.getAction().equals("com.renmeren.common.ACTION_ROSE_VIDEO")){
                String value = intent.getExtras().getString("BR_KEY");
                // A true BR_VALUE forces the none state first. The video is then hidden, which
                // resets mIsExoType and stops REFRESH, and the view follows is_dual_show.
                if(value.equals("com.renmeren.common.ACTION_ROSE_DUAL_WINDOW_SHOW")) {
                    Bundle bundle = intent.getExtras();
                    if(bundle != null) {
                        if(intent.getExtras().getBoolean("BR_VALUE", false))
                            DaulWindowManager.setImmediatelyNoneState();
                        boolean showDual = bundle.getBoolean("is_dual_show");
                        setDualVideoVisible(false);
                        setDualViewVisible(showDual);
                    }
                }else if( value.equals("com.renmeren.common.ACTION_DUAL_WINDOW_SEND_CLOSE")) {
                    if(intent.getExtras().getBoolean("BR_VALUE", false))
                        DaulWindowManager.setImmediatelyNoneState();
                    DaulWindowManager.stopPlayVideo();
                    setDualVideoVisible(false);
                    setDualViewVisible(true);
                }else if( value.equals("com.renmeren.common.ACTION_DUAL_WINDOW_SEND_AUDIO_TRACK_CHANGE")) {
                    int position = intent.getExtras().getInt(VIDEO_AUDIO_TRACK_POS);
                    DaulWindowManager.setAudioTrackChange(position);

                }else if(value.equals("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA")) {

                    // If the bundle is null, videoUri stays null and the branch ends in the "data
                    // error" toast.
                    String videoUri = null;
                    int curPos;
                    boolean isPlayVideo;
                    String youtube_po_token = "";
                    String youtube_visitor_id = "";


                    Bundle bundle = intent.getExtras();
                    // Reset before reading, so a bundle without these keys yields no DRM and
                    // position 0 instead of values left from the previous item.
                    mIsLocalDRM = false;
                    mCurPos = 0;
                    if(bundle != null) {
                        if( bundle.getString(VIDEO_URI) != null)
                            videoUri = bundle.getString(VIDEO_URI);
                        // A true VIDEO_TYPE_EXO selects the YOUTUBE path, which goes through
                        // setDataExo and ExoPlayer. False or a missing value selects VIDEO, the
                        // plain URI path.
                        mIsExoType = bundle.getBoolean(VIDEO_TYPE_EXO, false) ? YOUTUBE : VIDEO;
                        mCurPos = bundle.getInt(VIDEO_CURRENT_POS);
                        isPlayVideo = bundle.getBoolean(VIDEO_PLAY_STATE);
                        mVideoThumbnailUrl = bundle.getString(VIDEO_IMAGE_URL);
                        mVideoTitle = bundle.getString(VIDEO_TITLE);
                        mVideoTrackInfo = bundle.getString(VIDEO_TRACK_INFO);
                        mIsLocalDRM =  bundle.getBoolean("isLocalDRM", false);
                        mIsPlayVideo = isPlayVideo;
                        youtube_po_token  = bundle.getString(YOUTUBE_PO_TOKEN, "");
                        youtube_visitor_id  = bundle.getString(YOUTUBE_VISITOR_ID, "");                        
                        mDashManifestVideo = null;
                        if(bundle.getString(YOUTUBE_DASH_MANIFEST_STR_VIDEO) != null)
                            mDashManifestVideo = bundle.getString(YOUTUBE_DASH_MANIFEST_STR_VIDEO);
                        mDashManifestAudio = null;
                        if(bundle.getString(YOUTUBE_DASH_MANIFEST_STR_AUDIO) != null)
                            mDashManifestAudio = bundle.getString(YOUTUBE_DASH_MANIFEST_STR_AUDIO);                            
                    }

                    // With a URI present, the stored HDMI flag is set to true, which the seekto
                    // branch later requires. The player kind is switched before data is passed,
                    // and the video is shown.
                    if(videoUri != null){
                        Provider.setHdmiDB(DualWindowService.this, true);
                        DaulWindowManager.setExoPlayer(mIsExoType == YOUTUBE);
                        if (mIsExoType == YOUTUBE) {
                            // Subtitles arrive as a JSON array string and Gson maps them to
                            // WebSymphonyPremiumSubTitle objects. When sub_title is absent, an
                            // empty list is passed instead.
                            ArrayList<String> arrayAudioUri = bundle.getStringArrayList(AUDIO_URI);
                            ArrayList<WebSymphonyPremiumSubTitle> sub_title_paser = new ArrayList<>();
                            String subtitle_option = bundle.getString("subtitle_option");
                            String sub_title = bundle.getString("sub_title");

                            if (sub_title != null) {
                                Type type =new TypeToken<ArrayList<WebSymphonyPremiumSubTitle>>(){}.getType();
                                if(type != null) {
                                    sub_title_paser = new Gson().fromJson(sub_title, type);
                                }
                            }

                            // A URI containing both substrings always starts at 0, whatever
                            // VIDEO_CURRENT_POS held; any other URI starts at mCurPos.
                            if(videoUri.contains(".bugs.") && videoUri.contains("playlist/fullhd")) {
                                curPos = 0;
                            }else {
                                curPos = mCurPos;
                            }
                            DaulWindowManager.setDataExo(videoUri, arrayAudioUri, curPos, mDashManifestVideo, mDashManifestAudio, mIsPlayVideo, mIsLocalDRM, subtitle_option, sub_title_paser, youtube_po_token, youtube_visitor_id);

                        }else{
                            // The non-Exo path sets the URI and then seeks to the requested start
                            // position.
                            DaulWindowManager.setData(videoUri);
                            DaulWindowManager.seekToVideo(mCurPos);
                        }
                            // This only makes the surface visible. State pushes begin when the
                            // player calls onPrepared.
                            setDualVideoVisible(true);
                    }else {
                        UtilKt.Companion.showToast(context, "data error");
                    }
                }else if(value.equals("com.renmeren.common.ACTION_DUAL_DISPLAY_SUSPEND")) {
                    // A missing suspendValue counts as false, which writes "0".
                    boolean suspend = intent.getExtras().getBoolean("suspendValue", false);
                    if(suspend){
                        SystemProperties.set("rose.display0.suspend", "1");
                    }else{
                        SystemProperties.set("rose.display0.suspend", "0");
                    }

                }else if( value.equals("com.renmeren.common.ACTION_DUAL_WINDOW_SEND_HDMI_OFF")) {
                    // Stops playback and hides the video, which resets mIsExoType and stops
                    // REFRESH. The dual view itself is left as it was.
                    DaulWindowManager.stopPlayVideo();
                    setDualVideoVisible(false);
                }else if(value.equals("com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA_RESOULTION_CHANGE")){
                    // The position comes from the running player rather than the bundle, so a
                    // quality switch continues from the current point. A missing URI is passed as
                    // "", and mVideoTrackInfo keeps its old value if no new one is sent.
                    String videoUri = "";
                    ArrayList<String> arrayAudioUri = null;

                    Bundle bundle = intent.getExtras();
                    if(bundle != null) {
                        if( bundle.getString(VIDEO_URI) != null)
                            videoUri = bundle.getString(VIDEO_URI);
                        if( bundle.getStringArrayList(AUDIO_URI) != null)
                            arrayAudioUri= bundle.getStringArrayList(AUDIO_URI);
                        if( bundle.getString(VIDEO_TRACK_INFO) != null)
                            mVideoTrackInfo = bundle.getString(VIDEO_TRACK_INFO);
                        mCurPos =  DaulWindowManager.getPosition();
                        mDashManifestVideo = null;
                        if(bundle.getString(YOUTUBE_DASH_MANIFEST_STR_VIDEO) != null)
                            mDashManifestVideo = bundle.getString(YOUTUBE_DASH_MANIFEST_STR_VIDEO);
                        mDashManifestAudio = null;
                        if(bundle.getString(YOUTUBE_DASH_MANIFEST_STR_AUDIO) != null)
                            mDashManifestAudio = bundle.getString(YOUTUBE_DASH_MANIFEST_STR_AUDIO);

                        DaulWindowManager.setDataChangeExo(videoUri, arrayAudioUri, mCurPos,
                                mDashManifestVideo,
                                mDashManifestAudio);                        
                    }
                }
            }else if(intent.getAction().equals("com.renmeren.remote.play.seekto")){
                // Seeks are ignored unless the stored HDMI flag is set; the send-data branch sets
                // it whenever it receives a URI.
                if(Provider.getHdmiDB(context)) {
                    int position = intent.getExtras().getInt("seekToPosition", 0);
                    DaulWindowManager.seekToVideo(position);
                }
            }else if(intent.getAction().equals("com.renmeren.play.togglepause")){
                //함수명은 togglePause이나 기능은 pause,play 의 기능임
                boolean loadingVideo = false;
                // Pauses when playing or when PLAYER_PAUSE is true, and plays otherwise. Example:
                // not playing with PLAYER_PAUSE false calls play, and the next state push comes in
                // 500 ms.
                boolean playerPause = false;
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    loadingVideo = bundle.getBoolean(VIDEO_LOADING);
                    playerPause = bundle.getBoolean(PLAYER_PAUSE);
                }
                if(DaulWindowManager.isPlaying() || playerPause) {
                    DaulWindowManager.pausePlayVideo();
                    setPlayHandler(false, 500);
                }else {
                    DaulWindowManager.playPlayVideo();
                    setPlayHandler(true, 500);
                }
                // The loading overlay follows VIDEO_LOADING in both cases, so a bundle without it
                // hides the overlay.
                DaulWindowManager.setShowLoading(loadingVideo);

            }else if (intent.getAction().equals("com.renmeren.common.ACTION_SOCKET_CMD_ICON_CHANGE")){
                // Only commands 1 and 2 act, and only to pause a playing video; this branch never
                // resumes playback.
                int cmd = intent.getIntExtra("id", 0);
                if(cmd == 1 ||
                   cmd == 2){
                    if(DaulWindowManager.isPlaying()) {
                        DaulWindowManager.pausePlayVideo();
                        setPlayHandler(false, 500);
                    }
                }

            }else if(intent.getAction().equals("com.renmeren.common.ACTION_DISPLAY_INFO_CHANGE")){
                // Stored so onPrepared can rebroadcast the value, and also passed to the window
                // immediately.
                Bundle data = intent.getExtras();
                String info = data.getString("displayInfo");
                mDisplayInfo = info;
                DaulWindowManager.setDisplayInfo(info);
            } 
            else if (intent.getAction().equals("com.renmeren.common.ACTION_DISPLAY_CURRENT_STATE_CHANGE")){ //metadata change
                // The width passed is that of the display at index 1. With only one display,
                // mCurPlyerType is still updated but the window receives no state.
                Bundle data = intent.getExtras();
                CurrentStateItem currentState = data.getParcelable("currentState");
                if(currentState != null) {
                    String playType = currentState.getPlayType();
                    if(playType != null){
                        mCurPlyerType = playType;


                        DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(DISPLAY_SERVICE);
                        Display[] presentationDisplays = dm.getDisplays();
                        if(presentationDisplays.length > 1)
                            DaulWindowManager.setCurrentState(currentState, presentationDisplays[1].getWidth());
                    }
                }
            }else if(intent.getAction().equals("com.renmeren.common.ACTION_ROSE_META_DATA_CHANGE")){
                    // Only while the player type is MUSIC, and the image refresh runs 500 ms after
                    // the broadcast.
                    if(mCurPlyerType != null && mCurPlyerType.equals(ControlConst.PLAY_TYPE.MUSIC.toString())){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DaulWindowManager.setMetaChangeImage();
                            }
                        }, 500);
                    }
            } else if(intent.getAction().equals("com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE")){
                // NONE closes the video and forces the none state. A non-video type closes the
                // video and then passes the state on. A video type only passes the state on.
                Bundle data = intent.getExtras();
                CurrentStateItem currentState = data.getParcelable("currentState");
                if(currentState != null){
                    String type = currentState.getPlayType();
                    if(type != null) {
                        if(type.equals(ControlConst.PLAY_TYPE.NONE.toString())){
                            setDualClose();
                            DaulWindowManager.setImmediatelyNoneState();
                        }else {
                            if(!UtilKt.Companion.isVideoType(currentState.getPlayType()))
                                setDualClose();
                            DaulWindowManager.setPlayTypeChange(currentState);
                        }
                    }
                }

            } else if(intent.getAction().equals("com.renmeren.common.ACTION_ROSE_AUDIO_INFO")){
                // Pauses a playing video but does not change the REFRESH loop.
                if(DaulWindowManager.isPlaying()) {
                    DaulWindowManager.pausePlayVideo();
                }
            } else if(intent.getAction().equals("com.renmeren.common.ACTION_SYMPHONY_PR_SUBTITLE_CHANGE")){
                    DaulWindowManager.setSubTitleChange(intent.getStringExtra("Value"));
            }
        }
    };

    /**
     * Each REFRESH pushes the current state and queues the next push after the delay refreshNow
     * returns. A non-positive return, -1 for a dead client, ends the loop until something requeues
     * it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                long next = refreshNow();
                if (next > 0) {
                    queueNextRefresh(next);
                }
            }
        }
    };

    private int mReCheckCnt;
    /**
     * Returns 500 after a push, or -1 when the target client's process is dead; other
     * RemoteExceptions are only logged and the loop keeps going. VIDEO type prefers mVideoCallback
     * and also updates subtitles. In every other case, including VIDEO with no video callback,
     * mYoutubeCallback receives the state if it is set.
     */
    public long refreshNow() {
        long next = 500;

        if(mIsExoType == VIDEO)
            DaulWindowManager.updateSmi();
        if (mVideoCallback != null && mIsExoType == VIDEO) {
            try {
                mVideoCallback.valueChanged(sendPlayState(false));
            } catch (DeadObjectException e) {
                return -1;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (mYoutubeCallback != null) {
            try {
                mYoutubeCallback.valueChanged(sendPlayState(false));
            } catch (DeadObjectException e) {
                return -1;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return next;
    }

    /**
     * Removing any queued REFRESH before sending keeps at most one pending, so repeated calls
     * reschedule rather than stack. After onDestroy the null check makes this a no-op.
     */
    private void queueNextRefresh(long delay) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
        }
    }




    /**
     * On add with no window, creation is posted with zero delay so it runs after the current
     * message. If creation fails, the retry counter is reset and mHdmiOnRunnable polls every 500
     * ms. On remove, the view and video are hidden and playback is stopped before the window is
     * removed.
     */
    private void setWindowAddRemove(boolean isAdd){
        if(isAdd) {
            if(!DaulWindowManager.isWindowShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(DaulWindowManager.createBigWindow(getApplicationContext(), mVideoPlayListener)) {
                            setDualVisible();
                        }else{
                            mReCheckCnt = 0;
                            mHdmiOnHandler.removeCallbacks(mHdmiOnRunnable);
                            mHdmiOnHandler.postDelayed(mHdmiOnRunnable, 500);
                        }
                    }
                }, 0);

            }else{
                setDualVisible();
            }
        }else{
            if(DaulWindowManager.isWindowShowing()) {
                setDualViewVisible(false);
                setDualVideoVisible(false);
                DaulWindowManager.stopPlayVideo();
                DaulWindowManager.removeBigWindow(getApplicationContext());
            }
        }
    }

    /**
     * mIsSleep equal to 1 keeps the view hidden whenever the window is shown again; any other
     * value shows it.
     */
    private void setDualVisible(){
        if(mIsSleep == 1)
            setDualViewVisible(false);
        else
            setDualViewVisible(true);
    }
    /**
     * Hiding also resets mIsExoType to NONE and cancels REFRESH, so later state pushes report no
     * player until the next send-data broadcast.
     */
    private void setDualVideoVisible(boolean isVisible){
        if(isVisible)
            DaulWindowManager.setVideoVisible(isVisible);
        else {
            DaulWindowManager.setVideoVisible(isVisible);
            mIsExoType = NONE;
            if(mHandler != null)
                mHandler.removeMessages(REFRESH);
        }
    }

    /**
     * Callbacks from the window's player. Each event goes to mVideoCallback for VIDEO type, and
     * otherwise to mYoutubeCallback.
     */
    DualWindowBigView.onVideoPlayListener mVideoPlayListener = new DualWindowBigView.onVideoPlayListener() {
        @Override
        public void onPrepared(ArrayList<String> trackInfo) {
            // A null or empty list keeps the previous mVideoTrackInfo.
            if(trackInfo != null && trackInfo.size() != 0) {
                mVideoTrackInfo = getTrackInfo(trackInfo);
            }
            // Requests music-stream focus; a permanent loss is handled by mAudioFocusListener.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // Starts the REFRESH loop with an immediate push, then queues the next push according
            // to the result.
            long next = refreshNow();
            queueNextRefresh(next);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The play/pause choice comes from the last send-data broadcast, and the audio
                    // track is applied only when playback starts.
                    if(mIsPlayVideo) {
                        DaulWindowManager.playPlayVideo();
                        DaulWindowManager.setAudioTrack();
                    }
                    else {
                        DaulWindowManager.pausePlayVideo();
                    }
                }
            }, 0);
            // Broadcasts the state once on the play.state action, in addition to the callback
            // push.
            sendPlayState(true);
            sendBroadcast((new Intent()).setAction("rose.audio.open.start"));

            Intent dualInfoIntent = new Intent("com.renmeren.common.ACTION_ROSE_DUAL_DISPALY_INFO");
            dualInfoIntent.putExtra("Value", mDisplayInfo);
            getApplicationContext().sendBroadcast(dualInfoIntent);
        }

        // Routed the same way as refreshNow. When neither callback applies, completion is not
        // reported.
        @Override
        public void OnCompletion() {
            if(mVideoCallback != null && mIsExoType == VIDEO) {
                try {
                    mVideoCallback.OnCompletion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else if(mYoutubeCallback != null){
                try {
                    mYoutubeCallback.OnCompletion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Playback is stopped and the application cache cleared before the client is told about
        // the error.
        @Override
        public void OnError() {
            DaulWindowManager.stopPlayVideo();
            Log.d("devuser", "OnError  clearApplicationCache()     ");
            UtilKt.Companion.clearApplicationCache(getApplicationContext(), null);  //error 시 appcache 삭제
            if(mVideoCallback != null && mIsExoType == VIDEO) {
                try {
                    mVideoCallback.OnError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else if(mYoutubeCallback != null){
                try {
                    mYoutubeCallback.OnError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }


        // NullPointerException is caught alongside RemoteException, so neither reaches the player.
        @Override
        public void onIsBuffering(final boolean isBuffering) {
            if(mVideoCallback != null && mIsExoType == VIDEO) {
                try {
                    mVideoCallback.OnIsBuffering(isBuffering);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }else if(mYoutubeCallback != null){
                try {
                    mYoutubeCallback.OnIsBuffering(isBuffering);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTrackInfo(String video_track_info) {
            // Overrides whatever onPrepared or a resolution-change bundle stored.
            mVideoTrackInfo = video_track_info;
        }
    };

    private Handler mPauseHandler = new Handler();

    /**
     * Play queues the next push in 500 ms and ignores delayTime. Pause pushes once right away so
     * clients see the paused state, then stops the loop after delayTime. The return value of
     * refreshNow is not used here.
     */
    private void setPlayHandler(boolean isPlay, int delayTime){
        if(isPlay)
            queueNextRefresh(500);
        else {
            refreshNow();
            mPauseHandler.removeCallbacks(mPauseRunnable);
            mPauseHandler.postDelayed(mPauseRunnable,delayTime);
        }
    }

    /**
     * Ends the REFRESH loop; a later play or onPrepared restarts it.
     */
    Runnable mPauseRunnable = new Runnable() {
        @Override
        public void run() {
            if(mHandler != null)
                mHandler.removeMessages(REFRESH);
        }
    };

    /**
     * Concatenates ITag.getInfoByTag for the first element and, if present, the second; any
     * further elements are ignored. An empty or null list gives "".
     */
    private String getTrackInfo(ArrayList<String> audioLang){
        if(audioLang == null || audioLang.size() == 0)
            return "";
        String trackInfo = ITag.getInfoByTag(audioLang.get(0));
        if(audioLang.size() > 1) {
            trackInfo += ITag.getInfoByTag(audioLang.get(1));
        }
        return trackInfo;
    }

    /**
     * Builds a snapshot of the active player. YOUTUBE reads duration, position and buffer from
     * DaulWindowManager and playing from ExoPlayer's playWhenReady. VIDEO reads the VideoView and
     * leaves timing unset when the view is null. NONE fills only hdmiOn. Times are sent as decimal
     * strings. When isSend is true, the item is also broadcast.
     */
    private CurrentStateItem sendPlayState(boolean isSend) {
        CurrentStateItem currentStateItem = new CurrentStateItem();
        if(mIsExoType == YOUTUBE) {
            ExoPlayer exoPlayer = DaulWindowManager.getExoPlayer();
            ArrayList<String> thumbnail = new ArrayList<>();
            // The thumbnail list stays empty when no URL, or an empty one, was sent.
            if(mVideoThumbnailUrl != null && mVideoThumbnailUrl.length() > 0)
                thumbnail.add(mVideoThumbnailUrl);
            currentStateItem.setPlayType(ControlConst.PLAY_TYPE.YOUTUBE.toString());
            currentStateItem.setTitleName(mVideoTitle);
            currentStateItem.setThumbnail(thumbnail);
            currentStateItem.setTrackInfo(mVideoTrackInfo);
            currentStateItem.setDuration(Integer.toString(DaulWindowManager.getDuration()));
            currentStateItem.setCurPosition(Integer.toString(DaulWindowManager.getPosition()));
            currentStateItem.setBuf(DaulWindowManager.getBuf());


            if(exoPlayer != null)
                currentStateItem.setPlaying(exoPlayer.getPlayWhenReady());
        }else if(mIsExoType == VIDEO){
            VideoView videoView = DaulWindowManager.getVideoPlayer();
            currentStateItem.setPlayType(ControlConst.PLAY_TYPE.VIDEO.toString());
            currentStateItem.setTitleName(mVideoTitle);
            currentStateItem.setTrackInfo(mVideoTrackInfo);
            if(videoView != null){
                currentStateItem.setPlaying(videoView.isPlaying());
                currentStateItem.setDuration(Integer.toString(videoView.getDuration()));
                currentStateItem.setCurPosition(Integer.toString(videoView.getCurrentPosition()));
            }
        }
        // Set on every snapshot, whatever the actual HDMI state.
        currentStateItem.setHdmiOn(true);

        if(isSend){
            Intent intent = new Intent();
            intent.setAction("com.renmeren.play.state.remote.get");
            intent.putExtra("play.state", currentStateItem);
            getApplicationContext().sendBroadcast(intent);
        }
        return currentStateItem;
    }

    Handler mHdmiOnOffHandler = new Handler();
    /**
     * Uses the HDMI state read by UtilKt at run time rather than the broadcast extra, then adds or
     * removes the window to match.
     */
    Runnable mHdmiOnOffRunnable = new Runnable() {
        @Override
        public void run() {
            mIsHdmiConnect = UtilKt.Companion.isHdmiSwitchSet();
            setWindowAddRemove(mIsHdmiConnect);
        }
    };

    private Handler mHdmiOnHandler = new Handler();
    /**
     * Polls every 500 ms. When HDMI is present and creation fails, the view is shown anyway if a
     * window exists; otherwise the counter rises. Starting from 0 as set by setWindowAddRemove,
     * the tenth failing run, 5 s after the first was posted, sees a count of 9 and broadcasts a
     * screen restart instead of retrying.
     */
    private Runnable mHdmiOnRunnable = new Runnable() {
        @Override
        public void run() {
            mIsHdmiConnect = UtilKt.Companion.isHdmiSwitchSet();
            if( mIsHdmiConnect){
                if(!DaulWindowManager.createBigWindow(getApplicationContext(), mVideoPlayListener)) {
                    if(DaulWindowManager.isWindowShowing()) {
                        setDualVisible();
                    }else {
                        if (mReCheckCnt > 8) { //4초간 계속 재시도 해서  여기까지 왔다면, 이는 문제가 있는것임.
                            mReCheckCnt = 0;
                            mHdmiOnHandler.removeCallbacks(mHdmiOnRunnable);
                            Intent responseIntent = new Intent("com.renmeren.common.ACTION_ROSE_HDMI_SCREEN_RESTART");
                            getApplicationContext().sendBroadcast(responseIntent);
                        } else {
                            mReCheckCnt++;
                            mHdmiOnHandler.postDelayed(mHdmiOnRunnable, 500);
                        }
                    }
                }else{
                    setDualVisible();
                }
            }else { //hdmi 설정이 되어 있지 않다면  계속 해서 체크한다.
                // The counter also rises while polling for HDMI, so time spent here shortens the
                // later creation retries.
                mReCheckCnt++;
                mHdmiOnHandler.postDelayed(mHdmiOnRunnable, 500);
            }
        }
    };




    /**
     * Reads an integer from the first sysfs switch file, or from the second path when the first
     * does not exist. A value greater than 0 means connected. A missing file or non-numeric
     * content throws and yields false.
     */
    private boolean isHdmiSwitchSet() {
        File hdmi = new File("/sys/devices/virtual/switch/hdmi/state");
        if (!hdmi.exists())
            hdmi = new File("/sys/class/switch/hdmi/state");
        boolean ret = false;
        try {
            Scanner sc = new Scanner(hdmi);
            int s = sc.nextInt();
            sc.close();
            if (s > 0)
                ret = true;
        } catch (Exception e) {
        }
        return ret;
    }



    /**
     * Stops playback and shows the view now. The video surface is hidden 500 ms later, and that is
     * when mIsExoType resets and REFRESH stops.
     */
    private void setDualClose(){
        DaulWindowManager.stopPlayVideo();
        setDualViewVisible(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDualVideoVisible(false);
            }
        }, 500);
    }

    /**
     * Any exception while building or starting the notification is swallowed, so the service keeps
     * running as an ordinary started service.
     */
    public static void startForeground(Service service) {
        if (service != null) {
            try {
                Notification notification = getNotification(service);
                if (notification != null)
                    service.startForeground(2828, notification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Minimum priority with no title or text. Assigning flags directly replaces whatever flags the
     * builder set, leaving only FLAG_AUTO_CANCEL.
     */
    public static Notification getNotification(Context context) {
        Notification notification = (new NotificationCompat.Builder(context)).setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setWhen(0)
                .setTicker("DualService")
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Only a permanent focus loss acts: a playing video is stopped and the loading overlay
            // shown. Transient losses and focus gains are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (DaulWindowManager.isPlaying()) {
                    DaulWindowManager.stopPlayVideo();
                    DaulWindowManager.setShowLoading(true);
                }
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
