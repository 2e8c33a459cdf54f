/*
 * Custom LinearLayout that shows either a now-playing panel for audio sources (album art, titles,
 * quality badges, progress bar) or video through one of two engines: the VideoView or a Media3
 * ExoPlayer. Callers choose the engine with setExoPlayer and load media with setData (VideoView)
 * or with setDataExo and setChangeResoultionExo (ExoPlayer). The transport methods (onPlay,
 * onPause, onSeek, onStop) then route to whichever engine the isExoPlayer flag selects. Metadata
 * arrives as CurrentStateItem objects through setCurrentState, which resizes the panel from a
 * width, fills it and arms a delayed hide through mHandler when nothing is playing. Playback
 * events go to one static onVideoPlayListener, and the ExoPlayer path broadcasts intents to
 * request a lower resolution after a decode failure or a buffering stall.
 */
package com.renmeren.rosedualservice.dualvideoscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renmeren.remotecontrol.CurrentStateItem;
import com.renmeren.remotecontrol.define.ControlConst;
import com.renmeren.rosedualservice.R;
import com.renmeren.rosedualservice.common.AlbumArtTask;
import com.renmeren.rosedualservice.common.BlurTransformation;
import com.renmeren.rosedualservice.common.Const;
import com.renmeren.rosedualservice.common.DashHybridAesDataSourceFactory;
import com.renmeren.rosedualservice.common.Define;
import com.renmeren.rosedualservice.common.Provider;
import com.renmeren.rosedualservice.common.RoseWareSharedProvider;
import com.renmeren.rosedualservice.common.UtilKt;
import com.renmeren.rosedualservice.data.SmiData;
import com.renmeren.rosedualservice.data.WebSymphonyPremiumSubTitle;
import com.renmeren.rosedualservice.database.BugsProvider;
import com.renmeren.rosedualservice.player.subtitle.Caption;
import com.renmeren.rosedualservice.player.subtitle.TimedTextObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both engines exist at once: the constructor inflates the layout, wires the VideoView listeners
 * and builds a first ExoPlayer, so either engine is ready before setExoPlayer picks which surface
 * is shown.
 */
public class DualWindowBigView extends LinearLayout {
	private static final String LOG_TAG = DualWindowBigView.class.getSimpleName();
	/**
	 * Number of leading bytes read from an SMI file for the byte-order-mark check; only the first
	 * three of them are inspected.
	 */
	private static final int BUFFER = 0x0800;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs this view; it runs subtitleProcessesor, and each SMI parse first removes that
	 * runnable from it.
	 */
	private Handler subtitleDisplayHandler = new Handler();
	
	/**
	 * Preferred text-track language for the ExoPlayer; null or "off" turns text tracks off in
	 * setSubTitleChange.
	 */
	private String mSubtitleOption;
    /**
     * Separate audio stream URLs; mAudioIdx chooses the entry that is merged with the video
     * source.
     */
    private ArrayList<String> mAudioPath;
    private String mVideoPath;
    /**
     * Guards the single reload on MEDIA_ERROR_UNSUPPORTED; setData sets it back to false for each
     * new path.
     */
    private boolean mIsReloaded;
    private ArrayList<WebSymphonyPremiumSubTitle> mSubTitleArr;
    /**
     * Captions from the SMI file in file order, or null when there are none; useSmi tells whether
     * the last parse produced them.
     */
    private ArrayList<SmiData> parsedSmi = null;
	private boolean useSmi = false;
    public TimedTextObject srt;
    private boolean mIsLocalDRM;
    private boolean shouldAutoPlay;
    private Uri mVideoUri;
    /**
     * Data source built once in ExoInit; the source builders fall back to it unless both YouTube
     * header values are present.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private Timeline.Window window;
    private ExoPlayer player;
    private PlayerView mExoPlayerView;

    /**
     * Engine switch read by the public playback methods; it changes only through setExoPlayer.
     */
    private boolean isExoPlayer;

    /**
     * Static, so constructing another instance replaces the listener that every instance reports
     * to.
     */
    private static onVideoPlayListener mListener;
    /**
     * Last known duration in ms; the ExoPlayer path keeps the previous value while the player
     * reports no positive duration.
     */
    private int mDuration;
    /**
     * Set when a new source is prepared and cleared on the first READY state that has a positive
     * duration, so onPrepared is reported once per source.
     */
    private boolean mIsPreparing;
    /**
     * Index of the caption last chosen by updateUiSmiData; clearSmiData resets it to 0.
     */
    private int countSmi = 0;
    private int VIDEO_START_DELAY = 100;

    private String mCurrentAlbumArtUrl = "";        // 현재 앨범아트 URL 저장 변수
    private String mBeforeAlbumNm = "";             // 현재 YOUTUBE 일때 앨범명 저장 변수
    private String mRadioChannelNm = "";            // 현재 RADIO 일때 방송국명 저장 변수

    /**
     * Message that hides and resets the track panel; it is posted with a delay when a state
     * reports nothing playing and removed when a real state arrives.
     */
    private final int MSG_TYPE_NONE_CHECK = 1;
    /**
     * Last title seen for a VIDEO or YOUTUBE state; used to skip the refresh when the same title
     * repeats in HDMI mode.
     */
    private String mOldTitleName = "";

    private final Context mContext;

    /**
     * Static copies of the inflated root's layout-param size, taken in the constructor; the last
     * instance constructed sets them for all.
     */
    public static int viewHeight;
    public static int viewWidth;
	private RelativeLayout relativeLayout;

    private final ImageView mIvVideoBg;
    private LinearLayout mLlDisplayInfo;
    private final TextView mTvDisplaySize;
    private final TextView mTvDisplaySizeTitle;
    private final View mLoadingVideoView;
    private VideoView mVideoView;
    private TextView mSubtitleText;

    private final RelativeLayout mRlTrackContent;
    private final RelativeLayout mRlTrack;

    private final RelativeLayout mRlProgress;
    private final RelativeLayout mRlLiveProgressBody;
    private final RelativeLayout mRlProgressBody;
    private final ProgressBar mProgressBar;

    private final TextView mTvPlayTime;
    private final TextView mTvDurationTime;

    private final RelativeLayout mRlAlbumArtBg;
    private final ImageView mIvAlbumArtBg;
    private final ImageView mIvAlbumArt;
    private final ImageView mIvType;
    private final ImageView mIvAudioQuality;
    private final ImageView mIvHires;
    private final ImageView mIvQualityLabel;
    private final ImageView mIvFuncIcon;
    private final ImageView mIvTidalTag;
    private final TextView mTvThumbNm;

    private final TextView mTvTrackInfo;
    private final TextView mTvTrackInfoOrg;
    private final TextView mTvTrackName;
    private final TextView mTvArtistName;
    private final TextView mTvAlbumName;

    /**
     * Position captured by the buffering watchdog; while mIsStuck is true getVideoPosition returns
     * this frozen value instead of asking the stopped player.
     */
    private int mPosition;
    private boolean mIsStuck;
    /**
     * Position just before the last seekTo call, or -1 when none is pending;
     * handleNotDownloadedSeek returns to it after a seek lands on an encrypted segment that is not
     * present, then resets it.
     */
    private long mLastStablePositionMs = -1;
    /**
     * Header values for YouTube requests, with the empty string meaning absent; setDataExo turns
     * null into empty, and the source builders need both non-empty to switch to
     * youtubeHttpDataSource.
     */
    private String mYoutubePoToken = "";
    private String mYoutubeVisitorId = "";
    public int audioDefault = 0;
    /**
     * Index into mAudioPath read by setDataExo and setChangeResoultionExo; when mAudioPath is
     * non-null it must be a valid index.
     */
    public int mAudioIdx = 0;
    public int bufferdelay = 5000;
	private int mFailCnt = 0;

    /**
     * Values of the isMetaTag thumbnail entry; setTrackInfo maps 0 and 1 to the low and high
     * badges and any other value to the max badge.
     */
    private final int TIDAL_TAG_LOW = 0;
    private final int TIDAL_TAG_HIGH = 1;
    private final int TIDAL_TAG_MAX = 2;

    /**
     * Summary built by checkTrackFormat, for example "AVC 1920x1080 / AAC 48kHz 2Ch", and passed
     * to onTrackInfo.
     */
    private String mTrackInfo = "";

    /**
     * Position saved when a decoding error stops the player; a non-zero value makes
     * setChangeResoultionExo rebuild the player before loading the new resolution, after which it
     * is set back to 0.
     */
    private int playbackExceptionCurrentPosition = 0;
    /**
     * True after onPlay and false after onPause or onStop; the VideoView completion handler acts
     * only while it is true.
     */
    private boolean mIsRunning;
    /**
     * Created with each player and set to null when the player is released; selectVideoResolution
     * reads its mapped track info.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Wall-clock start of the current buffering episode, or 0 when not buffering; the watchdog
     * acts only if buffering has lasted at least BUFFERING_WATCHDOG_TIMEOUT ms, which is 20000 ms.
     */
    private long lastBufferingStartTime = 0;
    private final long BUFFERING_WATCHDOG_TIMEOUT = 20000;

    /**
     * Receives the album-art URL that AlbumArtTask finds for MUSIC states without a thumbnail; an
     * empty result leaves the current art in place.
     */
    public AlbumArtTask.onFinishListener mDownloadListener = new AlbumArtTask.onFinishListener() {
        @Override
        public void onImageDownloadFinish(int type, String imgUrl) {
            if(!TextUtils.isEmpty(imgUrl)) {
                mCurrentAlbumArtUrl = imgUrl;
                // Reloads with disk caching and the MUSIC defaults of setloadImage, whatever play
                // type is current.
                setloadImage(true, "MUSIC");
            }
        }
    };

    /**
     * Callbacks to the owner; onPrepared gets null from the VideoView path and an empty list from
     * the ExoPlayer path.
     */
    public interface onVideoPlayListener {
        void onPrepared(ArrayList<String> mMultiAudioLangArr);
        void onIsBuffering(boolean isBuffering);
        void OnCompletion();
        void OnError();
        void onTrackInfo(String trackinfo);
    }	
	
	/**
	 * Order matters here: the views must be found before InitVidoeView attaches listeners to
	 * mVideoView, ExoInit builds the data source the builders read later, and initializePlayer
	 * then finds the PlayerView and creates the first player.
	 */
	public DualWindowBigView(Context context, onVideoPlayListener onVideoPlayListeners) {
		super(context);
        mContext = context;				
		View view = LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		relativeLayout = view.findViewById(R.id.big_window_layout);
        mIvVideoBg = view.findViewById(R.id.rl_vidoe_bg);
        mLlDisplayInfo = view.findViewById(R.id.ll_display_info);
        mLoadingVideoView = relativeLayout.findViewById(R.id.loadingVideoView);
		mListener = onVideoPlayListeners;
		// These come from the inflated layout params, so they can be the MATCH_PARENT or
		// WRAP_CONTENT constants rather than pixel sizes.
		viewWidth = relativeLayout.getLayoutParams().width;
		viewHeight = relativeLayout.getLayoutParams().height;
		mTvDisplaySize = findViewById(R.id.tv_display_size);
		mTvDisplaySizeTitle = findViewById(R.id.tv_display_setting);
		mVideoView = view.findViewById(R.id.vv_vpu);
        mSubtitleText = findViewById(R.id.MoviePlayer_Subtitle);

        mRlTrackContent = findViewById(R.id.rl_content);
        mRlTrack = findViewById(R.id.rl_track);
        mRlProgress = findViewById(R.id.rl_progress);
        mRlLiveProgressBody = findViewById(R.id.rl_live_progress_body);
        mRlProgressBody = findViewById(R.id.rl_progress_body);
        mProgressBar = findViewById(R.id.play_progress);
        mTvPlayTime = findViewById(R.id.tv_play_time);
        mTvDurationTime = findViewById(R.id.tv_duration_time);
        mRlAlbumArtBg = findViewById(R.id.rl_album_art);
        mIvAlbumArtBg = findViewById(R.id.iv_album_art_bg);
        mIvAlbumArt = findViewById(R.id.iv_album_art);
        mIvType = findViewById(R.id.iv_play_type);
        mIvAudioQuality = findViewById(R.id.iv_audio_quality);
        mIvHires = findViewById(R.id.iv_hires);
        mIvQualityLabel = findViewById(R.id.iv_quality_label);
        mIvFuncIcon = findViewById(R.id.iv_func_icon);
        mIvTidalTag = findViewById(R.id.iv_tidal_tag);
        mTvThumbNm = findViewById(R.id.tv_thumb_nm);
        mTvTrackInfo = findViewById(R.id.tv_track_info);
        mTvTrackInfoOrg = findViewById(R.id.tv_track_info_org);
        mTvTrackName = findViewById(R.id.tv_track_name);
        // A TextView must be selected for marquee scrolling to run.
        mTvTrackName.setSelected(true);
        mTvArtistName =  findViewById(R.id.tv_artist_name);
        mTvAlbumName = findViewById(R.id.tv_album_name);
				
		InitVidoeView();

       ExoInit();
       initializePlayer();
	}

	public void setDisplayInfo(String displayInfo){
		mTvDisplaySize.setText(displayInfo);
	}

    /**
     * Replaces any pending hide with one that runs on the next loop pass, so the panel clears
     * without the AUTO_TIME_5_SEC delay that setCurrentState uses.
     */
    public void setImmediatelyNoneState() {
        mHandler.removeMessages(MSG_TYPE_NONE_CHECK);
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_NONE_CHECK, 0);
    }

	/**
	 * Entry point for each state update. A NONE play type or a null or blank title only arms the
	 * delayed hide; any other state cancels that hide, resizes the panel from width, restyles
	 * subtitles, refreshes the panel and shows it. The width drives every size set in the resize
	 * methods and setExoPlayerStyleSetting.
	 */
	public void setCurrentState(CurrentStateItem currentStateItem, int width) {
        if((currentStateItem.getPlayType() != null
                && currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.NONE.toString()))
                || currentStateItem.getTitleName() == null
                || (currentStateItem.getTitleName() != null && currentStateItem.getTitleName().trim().length() == 0)) {
            // The hide is armed only while the panel is visible; removing before re-sending means
            // each such update restarts the countdown instead of queuing a second message.
            if(mRlTrackContent.getVisibility() == VISIBLE){
                mHandler.removeMessages(MSG_TYPE_NONE_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_TYPE_NONE_CHECK, Define.AUTO_TIME_5_SEC);
            }
        } else {
            if(currentStateItem.getPlayType() != null){
                if((currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.VIDEO.toString()))
                        || currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.YOUTUBE.toString())
                        && currentStateItem.getTitleName() != null){
                    // A changed title, or a missing previous one, marks a new video; the title is
                    // stored before the possible early return below.
                    boolean isChangeVideoTitleName = false;
                    if(mOldTitleName == null || !mOldTitleName.equals(currentStateItem.getTitleName())){
                        isChangeVideoTitleName = true;
                    }
                    mOldTitleName = currentStateItem.getTitleName();

                    // With the shared player-mode setting off and the HDMI setting on, a repeat of
                    // the same video title returns here and leaves layout and panel untouched.
                    if (!RoseWareSharedProvider.getVlcPlayerMode(mContext) && Provider.getHdmiDB(mContext)) {
                        if (!isChangeVideoTitleName) {
                            return;
                        }
                    }
                }
            }

            // One device model gets its own size ratios; both resize methods return at once when
            // the width equals the last one they handled.
            if(Build.MODEL.equals("RS150")) {
                setRS150ReSize(currentStateItem, width);
            }else{
                setReSize(currentStateItem, width);
            }
            setExoPlayerStyleSetting(width);
            setTrackInfo(currentStateItem);
            // A real state cancels a pending hide, so a short run of NONE updates does not blank
            // the panel.
            if(mHandler.hasMessages(MSG_TYPE_NONE_CHECK)) {
                mHandler.removeMessages(MSG_TYPE_NONE_CHECK);
            }
            if(mRlTrackContent.getVisibility() == GONE){
                mRlTrackContent.setVisibility(VISIBLE);
            }
        }
	}

    private int mOdlWidth;
    /**
     * Sizes the panel parts as fractions of analyzeWidth. For 1920 the album-art box is 640
     * square, the type, hi-res, quality-label and audio-quality icons are 87 (1920/22 truncated),
     * the input icon is 384, and the track box is 640 by 960.
     */
    private void setReSize(CurrentStateItem currentStateItem, int analyzeWidth) {
        // mOdlWidth is shared with setRS150ReSize; an unchanged width skips all of the work below.
        if(mOdlWidth == analyzeWidth) return;
        mOdlWidth = analyzeWidth;
        ViewGroup.LayoutParams albumBgLayoutParam = mRlAlbumArtBg.getLayoutParams();
        albumBgLayoutParam.width = (analyzeWidth/3);
        albumBgLayoutParam.height = (analyzeWidth/3);
        mRlAlbumArtBg.setLayoutParams(albumBgLayoutParam);

        ViewGroup.LayoutParams typeLayoutParam = mIvType.getLayoutParams();
        typeLayoutParam.width = (analyzeWidth/22);
        typeLayoutParam.height = (analyzeWidth/22);
        mIvType.setLayoutParams(typeLayoutParam);

        ViewGroup.LayoutParams hiresLayoutParam = mIvHires.getLayoutParams();
        hiresLayoutParam.width = (analyzeWidth/22);
        hiresLayoutParam.height = (analyzeWidth/22);
        mIvHires.setLayoutParams(hiresLayoutParam);

        ViewGroup.LayoutParams labelLayoutParam = mIvQualityLabel.getLayoutParams();
        labelLayoutParam.width = (analyzeWidth/22);
        labelLayoutParam.height = (analyzeWidth/22);
        mIvQualityLabel.setLayoutParams(labelLayoutParam);

        ViewGroup.LayoutParams iconLayoutParam = mIvFuncIcon.getLayoutParams();
        iconLayoutParam.height = (analyzeWidth/5);
        iconLayoutParam.width = (analyzeWidth/5);
        mIvFuncIcon.setLayoutParams(iconLayoutParam);

        LinearLayout.LayoutParams audioQualityLayoutParam = (LinearLayout.LayoutParams)mIvAudioQuality.getLayoutParams();
        audioQualityLayoutParam.width = (analyzeWidth/22);
        audioQualityLayoutParam.height = (analyzeWidth/22);
        // A fixed 4 px margin that does not scale with width.
        audioQualityLayoutParam.bottomMargin = 4;
        mIvAudioQuality.setLayoutParams(audioQualityLayoutParam);

        RelativeLayout.LayoutParams infoLayoutParam = (RelativeLayout.LayoutParams) mRlTrack.getLayoutParams();
        infoLayoutParam.width = (analyzeWidth/3);
        infoLayoutParam.height = (analyzeWidth/2);
        mRlTrack.setLayoutParams(infoLayoutParam);

        RelativeLayout.LayoutParams progressLayoutParam = (RelativeLayout.LayoutParams) mRlProgress.getLayoutParams();
        progressLayoutParam.topMargin = (analyzeWidth/20);
        mRlProgress.setLayoutParams(progressLayoutParam);

        // setTextSize with a float sets sp units; at 1920 wide the thumbnail name is about 41.6,
        // the detail lines about 17.1, the track name about 27.4 and the time labels about 14.3.
        mTvThumbNm.setTextSize(analyzeWidth / 46.2f);
        mTvTrackInfo.setTextSize(analyzeWidth / 112f);
        mTvTrackInfoOrg.setTextSize(analyzeWidth / 112f);
        mTvTrackName.setTextSize(analyzeWidth / 70f);
        mTvArtistName.setTextSize(analyzeWidth / 112f);
        mTvAlbumName.setTextSize(analyzeWidth / 112f);
        mTvPlayTime.setTextSize(analyzeWidth / 134.4f);
        mTvDurationTime.setTextSize(analyzeWidth / 134.4f);
    }

    /**
     * Ratios for one device model: most text divisors are half those in setReSize, so text is
     * about twice as large relative to width. For 1280 the art box is (int)(1280/3.2) = 400, the
     * track box is 441 wide with its height left as set before, and the track name is about 36.6
     * sp.
     */
    private void setRS150ReSize(CurrentStateItem currentStateItem, int analyzeWidth) {
		if(mOdlWidth == analyzeWidth) return;
        mOdlWidth = analyzeWidth;
		ViewGroup.LayoutParams albumBgLayoutParam = mRlAlbumArtBg.getLayoutParams();
		albumBgLayoutParam.width = (int)(analyzeWidth/3.2);
		albumBgLayoutParam.height = (int)(analyzeWidth/3.2);
		mRlAlbumArtBg.setLayoutParams(albumBgLayoutParam);

		ViewGroup.LayoutParams typeLayoutParam = mIvType.getLayoutParams();
		typeLayoutParam.width = (analyzeWidth/25);
		typeLayoutParam.height = (analyzeWidth/25);
		mIvType.setLayoutParams(typeLayoutParam);

		ViewGroup.LayoutParams hiresLayoutParam = mIvHires.getLayoutParams();
		hiresLayoutParam.width = (analyzeWidth/22);
		hiresLayoutParam.height = (analyzeWidth/22);
		mIvHires.setLayoutParams(hiresLayoutParam);

		ViewGroup.LayoutParams labelLayoutParam = mIvQualityLabel.getLayoutParams();
		labelLayoutParam.width = (analyzeWidth/22);
		labelLayoutParam.height = (analyzeWidth/22);
		mIvQualityLabel.setLayoutParams(labelLayoutParam);

		ViewGroup.LayoutParams iconLayoutParam = mIvFuncIcon.getLayoutParams();
		iconLayoutParam.height = (analyzeWidth/5);
		iconLayoutParam.width = (analyzeWidth/5);
		mIvFuncIcon.setLayoutParams(iconLayoutParam);

		// Uses plain LayoutParams and sets no bottom margin, unlike setReSize.
		ViewGroup.LayoutParams audioQualityLayoutParam = mIvAudioQuality.getLayoutParams();
		audioQualityLayoutParam.width = (analyzeWidth/18);
		audioQualityLayoutParam.height = (analyzeWidth/18);
        mIvAudioQuality.setLayoutParams(audioQualityLayoutParam);

		RelativeLayout.LayoutParams infoLayoutParam = (RelativeLayout.LayoutParams) mRlTrack.getLayoutParams();
		infoLayoutParam.width = (int) (analyzeWidth/2.9);
		mRlTrack.setLayoutParams(infoLayoutParam);

		RelativeLayout.LayoutParams progressLayoutParam = (RelativeLayout.LayoutParams) mRlProgress.getLayoutParams();
		progressLayoutParam.topMargin = (analyzeWidth/20);
        mRlProgress.setLayoutParams(progressLayoutParam);

		mTvThumbNm.setTextSize(analyzeWidth / 23.8f);
		mTvTrackInfo.setTextSize(analyzeWidth / 56f);
        mTvTrackInfoOrg.setTextSize(analyzeWidth / 56f);
		mTvTrackName.setTextSize(analyzeWidth / 35f);
		mTvArtistName.setTextSize(analyzeWidth / 56f);
        mTvAlbumName.setTextSize(analyzeWidth / 56f);
		mTvPlayTime.setTextSize(analyzeWidth / 67.2f);
		mTvDurationTime.setTextSize(analyzeWidth / 67.2f);
		// The loading indicator is enlarged only on this model.
		mLoadingVideoView.setScaleX(1.4f);
		mLoadingVideoView.setScaleY(1.4f);
	}

    /**
     * Fills the panel from one state item: splits the track-info text, sets badges and the type
     * icon, picks art and progress layout by play type, then sets the progress bar. Art reloads
     * only when the URL differs from mCurrentAlbumArtUrl, so position-only updates do not reload
     * images.
     */
    private void setTrackInfo(CurrentStateItem currentStateItem) {
        if (!ControlConst.PLAY_TYPE.NONE.toString().equals(currentStateItem.getPlayType())
                && currentStateItem.getTitleName() == null) {
            return;
        }

		String trackInfo = "";
		String trackInfoOrg = "";
		if (currentStateItem.getTrackInfo() == null) {
			trackInfo = "";
		} else {
            trackInfo = currentStateItem.getTrackInfo();
			// Track info is either "A/B", shown as two lines (only the first two parts are kept),
			// or "A@B". For "A@B" with ui_state 0 the first view shows "A"; with a non-zero
			// ui_state it shows "A, " and "B" goes to the second view. Text with neither separator
			// is shown as is.
			String[] s = trackInfo.split("/");
			if(s.length > 1) {
				trackInfo = s[0] + "\n" + s[1];
			}else {
                String[] idx = trackInfo.split("@");
                if(idx.length == 1 || currentStateItem.getUi_state() == 0){
                    if(idx.length != 1){
                        trackInfo = idx[0];
                    }
                }else{
                    if(idx.length != 1){
                        trackInfo = idx[0] + ", ";
                    }

                    if(idx.length != 1){
                        trackInfoOrg = idx[1];
                    }
                }
			}
		}

		String titleName = "";
		if (currentStateItem.getTitleName() == null) {
			titleName = "";
		} else {
			titleName = currentStateItem.getTitleName();
		}
        // One device model shows two input names under other labels.
        if(Build.MODEL.equals("CT5200")){
            switch (titleName){
                case "LINE IN":
                    titleName = "UNBALANCED IN";
                    break;
                case "COAXIAL IN":
                    titleName = "BALANCED IN";
                    break;
            }
        }

		String artistName = "";
		if (currentStateItem.getArtistName() == null) {
			artistName = "";
		} else {
			artistName = currentStateItem.getArtistName();
		}

		String album = "";
		if (currentStateItem.getAlbumName() == null) {
			album = "";
		} else {
			album = currentStateItem.getAlbumName();
		}

		String imgThumUrl = "";
		// The first thumbnail entry is taken as the image URL; the same list also carries
		// key:value flags read by isCheckStateItemValue and getIntegerStateItem.
		if (currentStateItem.getThumbnail() != null && currentStateItem.getThumbnail().size() > 0) {
			imgThumUrl = currentStateItem.getThumbnail().get(0);
		} else {
            // A MUSIC state without a thumbnail starts an art lookup by title and artist; its
            // result arrives later through mDownloadListener.
            if (currentStateItem.getPlayType() != null
                    && currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.MUSIC.toString())) {
                new AlbumArtTask(mContext, "0", titleName, artistName, false, mDownloadListener, 0)
                        .executeInParallel();
            }
		}

		// Text is set only when it differs, which skips needless setText calls on the many
		// position-only updates.
		if(!mTvTrackInfo.getText().equals(trackInfo)){
            mTvTrackInfo.setText(trackInfo);
        }

        // The second line and the quality badge appear only with a non-zero ui_state, a non-empty
        // part after "@" and a non-empty title; ui_state 1, 2 and 3 pick the badge, and other
        // values keep the background set before.
        if (currentStateItem.getUi_state() != 0 && trackInfoOrg.length() != 0 && currentStateItem.getTitleName() != null && currentStateItem.getTitleName().length() != 0) {
            if(!mTvTrackInfoOrg.getText().equals(trackInfoOrg)){
                mTvTrackInfoOrg.setText(trackInfoOrg);
            }
			mIvAudioQuality.setVisibility(View.VISIBLE);
            switch (currentStateItem.getUi_state()) {
                case 1:
                    mIvAudioQuality.setBackgroundResource(R.drawable.hdmi_mqa_o_ico);
                    break;
                case 2:
                    mIvAudioQuality.setBackgroundResource(R.drawable.hdmi_mqa_ico);
                    break;
                case 3:
                    mIvAudioQuality.setBackgroundResource(R.drawable.hdmi_mqa_stu_ico);
                    break;
                case 0:
                    mIvAudioQuality.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
		} else {
		    mTvTrackInfoOrg.setText("");
            mIvAudioQuality.setVisibility(View.GONE);
        }

		// Records whether the title changed; the DLNA branch reloads art on this instead of on a
		// URL change.
		boolean isTitleChangeCheck = false;
		if(!mTvTrackName.getText().equals(titleName)){
			mTvTrackName.setText(titleName);
            isTitleChangeCheck = true;
        }

        // Defaults restored on each update; the per-type branches below hide or show parts again.
        mIvQualityLabel.setVisibility(View.GONE);
        mIvFuncIcon.setVisibility(View.GONE);
        mTvArtistName.setVisibility(View.VISIBLE);
        mIvAlbumArtBg.setVisibility(View.VISIBLE);
        mTvPlayTime.setVisibility(View.VISIBLE);
        mTvDurationTime.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        if(!mTvArtistName.getText().equals(artistName)){
            mTvArtistName.setText(artistName);
        }
		// The album line is hidden when empty or when the play type is YOUTUBE.
		if (!album.isEmpty() && !ControlConst.PLAY_TYPE.YOUTUBE.toString().equals(currentStateItem.getPlayType()))  {
			mTvAlbumName.setVisibility(View.VISIBLE);
			mTvAlbumName.setText(album);
		} else {
			mTvAlbumName.setVisibility(View.GONE);
		}
        mIvHires.setVisibility(isCheckStateItemValue(currentStateItem, "isHires") ? View.VISIBLE : View.GONE);

        // getIntegerStateItem returns 0 when isMetaTag is missing, so a missing tag shows the low
        // badge.
        if (ControlConst.PLAY_TYPE.TIDAL.toString().equals(currentStateItem.getPlayType())) {
            mIvTidalTag.setVisibility(View.VISIBLE);
            if (getIntegerStateItem(currentStateItem, "isMetaTag") == TIDAL_TAG_LOW) {
                mIvTidalTag.setBackgroundResource(R.drawable.hires_low);
            } else if (getIntegerStateItem(currentStateItem, "isMetaTag") == TIDAL_TAG_HIGH) {
                mIvTidalTag.setBackgroundResource(R.drawable.hires_high);
            } else {
                mIvTidalTag.setBackgroundResource(R.drawable.hires_max);
            }
        } else {
            mIvTidalTag.setVisibility(View.GONE);
        }

		String playType = "";
		if (currentStateItem.getPlayType() != null) {
            playType = currentStateItem.getPlayType();
		} else {
			playType = "";
		}

        // The branches below call equals on this value, so it must not be null when they run.
        if(mCurrentAlbumArtUrl == null){
            mCurrentAlbumArtUrl = "";
        }

		setImageType(currentStateItem);

        // For this play type the label shows only for one of the four known quality_label values;
        // an unknown value hides it, and a null one leaves it hidden from the reset above.
        if (playType.equals("KUGOU")) {
            String osdKey = UtilKt.Companion.getThumbnailItemStr(currentStateItem, "quality_label");
            if(osdKey != null){
                mIvQualityLabel.setVisibility(View.VISIBLE);
                switch (osdKey){
                    case "tape_96khz":
                        mIvQualityLabel.setBackgroundResource(R.drawable.hdmi_kogou_96);
                        break;
                    case "tape_192khz":
                        mIvQualityLabel.setBackgroundResource(R.drawable.hdmi_kogou_192);
                        break;
                    case "super":
                        mIvQualityLabel.setBackgroundResource(R.drawable.hdmi_kogou_dsd);
                        break;
                    case "hires2":
                        mIvQualityLabel.setBackgroundResource(R.drawable.hdmi_kogou_hires);
                        break;
                    default:
                        mIvQualityLabel.setVisibility(View.GONE);
                }
            }
        } else {
            mIvQualityLabel.setVisibility(View.GONE);
        }

        // Clearing the stored album name whenever the type is not YOUTUBE makes the next YOUTUBE
        // state reload its art.
        if (!playType.equals("YOUTUBE")) {
            mBeforeAlbumNm = "";
        }

        String streamType;
		switch (playType) {
			// On a new thumbnail URL, the blurred background and the sharp art are loaded by
			// helpers that fall back to default images for an empty URL.
			case "VIDEO":
				if(!mCurrentAlbumArtUrl.equals(imgThumUrl)){
                    mCurrentAlbumArtUrl = imgThumUrl;
                    mTvThumbNm.setVisibility(View.INVISIBLE);
                    mRlProgress.setVisibility(View.VISIBLE);
					setProgressDefaultView(true);

                    loadImageBg(imgThumUrl, mIvAlbumArtBg);
                    loadImage(imgThumUrl, mIvAlbumArt);
                }
				break;
			case "AIRPLAY":
				if(!mCurrentAlbumArtUrl.equals(imgThumUrl)){
                    mCurrentAlbumArtUrl = imgThumUrl;
				    setloadImage(false, playType);
                }
				// A duration of 0 hides the progress row; the duration string must be numeric
				// since it is parsed here.
				if(Integer.parseInt(currentStateItem.getDuration()) == 0){
					mRlProgress.setVisibility(View.GONE);
				} else {
					mRlProgress.setVisibility(View.VISIBLE);
				}

                mTvThumbNm.setVisibility(View.INVISIBLE);
				break;
			// Shows an input icon over a fixed background. A non-empty funcMode must be numeric;
			// it picks the icon and leaves the switch, and a number with no case keeps the icon
			// set before.
			case "INOUT":
				mRlProgress.setVisibility(View.GONE);
                mTvThumbNm.setVisibility(View.INVISIBLE);
                mIvFuncIcon.setVisibility(View.VISIBLE);
                mIvAlbumArtBg.setImageResource(R.drawable.hdmi_mqa_bg);
                mIvAlbumArt.setBackgroundResource(R.drawable.empty_bg_gradient);
                mIvAlbumArt.setImageResource(0);

				// getCheckStateItemValue returns "" when the key is missing, which takes the path
				// below.
				String funcMode = getCheckStateItemValue(currentStateItem, "funcMode");
				if(!funcMode.isEmpty()){
					switch (Integer.parseInt(funcMode)){
						case Define.RX_FUNC_AUX:
							mIvFuncIcon.setImageResource(R.drawable.hdmi_line_in);
							break;
						case Define.RX_FUNC_OPTICAL:
							mIvFuncIcon.setImageResource(R.drawable.hdmi_opt_in);
							break;
						case Define.RX_FUNC_HDMI_ARC:
							mIvFuncIcon.setImageResource(R.drawable.hdmi_arc_in);
							break;
						case Define.RX_FUNC_PC_AUDIO:
							mIvFuncIcon.setImageResource(R.drawable.hdmi_usb_in);
							break;
						case Define.RX_FUNC_AES3_EBU:
							mIvFuncIcon.setImageResource(R.drawable.hdmi_aes_in);
							break;
						case Define.RX_FUNC_COAXIAL:
                            if(Build.MODEL.equals("CT5200")){
                                mIvFuncIcon.setImageResource(R.drawable.hdmi_bal_in);
                            }else {
                                mIvFuncIcon.setImageResource(R.drawable.hdmi_coax_in);
                            }
							break;
					}
					break;
				}
				// without funcMode, continue with the FM_TUNER handling
            case "FM_TUNER":
                mRlProgress.setVisibility(View.GONE);
                streamType = getCheckStateItemValue(currentStateItem, "stream_title");
                if(streamType != null && streamType.length() != 0){
                    mTvArtistName.setVisibility(View.VISIBLE);
                    mTvArtistName.setText(streamType);
                } else {
                    mTvArtistName.setVisibility(View.GONE);
                }
                if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(true, imgThumUrl, playType);
                }
                break;
            // With a thumbnail URL, art reloads only on a change, and the channel title is saved
            // first so the failure listener in setloadImage can show it. Without a URL, a built-in
            // radio image is shown and the thumbnail label shows the stream title, or the track
            // title when that is empty.
            case "ROSE_RADIO":{
                if (imgThumUrl != null && !imgThumUrl.isEmpty()) {
                    if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                        mCurrentAlbumArtUrl = imgThumUrl;
                        mRadioChannelNm = currentStateItem.getTitleName();
                        setloadImage(false, playType);
                    }
                    streamType = getCheckStateItemValue(currentStateItem, "stream_title");
                    if(streamType != null && streamType.length() != 0){
                        mTvArtistName.setVisibility(View.VISIBLE);
                        mTvArtistName.setText(streamType);
                    } else {
                        mTvArtistName.setVisibility(View.GONE);
                    }

                    mRlProgress.setVisibility(View.GONE);
                } else {
                    if(!mCurrentAlbumArtUrl.equals(R.drawable.radio_thumd11)) {
                        mCurrentAlbumArtUrl = String.valueOf(R.drawable.radio_thumd11);
                        mIvAlbumArtBg.setImageResource(R.drawable.radio_thumd11);
                        mIvAlbumArt.setImageResource(R.drawable.radio_thumd11);
                        streamType = getCheckStateItemValue(currentStateItem, "stream_title");
                        if(streamType != null && streamType.length() != 0){
                            mTvArtistName.setVisibility(View.VISIBLE);
                            mTvArtistName.setText(streamType);
                            mTvThumbNm.setText(streamType);
                        } else {
                            mTvArtistName.setVisibility(View.GONE);
                            mTvThumbNm.setText(titleName);
                        }
                        mRlProgress.setVisibility(View.GONE);
                        mTvThumbNm.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }
            // Same as the previous branch, except that the URL is read from the thumbnail list
            // directly and the thumbnail label is hidden when art exists.
            case "RADIO":{
                if (currentStateItem.getThumbnail() != null && currentStateItem.getThumbnail().size() > 0) {
                    if (!mCurrentAlbumArtUrl.equals(currentStateItem.getThumbnail().get(0))) {
                        mCurrentAlbumArtUrl = currentStateItem.getThumbnail().get(0);
                        setloadImage(false, playType);
                    }
                    streamType = getCheckStateItemValue(currentStateItem, "stream_title");
                    if(streamType != null && streamType.length() != 0){
                        mTvArtistName.setVisibility(View.VISIBLE);
                        mTvArtistName.setText(streamType);
                    } else {
                        mTvArtistName.setVisibility(View.GONE);
                    }

                    mTvThumbNm.setVisibility(View.GONE);
                } else {
                    if(!mCurrentAlbumArtUrl.equals(R.drawable.radio_thumd11)) {
                        mCurrentAlbumArtUrl = String.valueOf(R.drawable.radio_thumd11);
                        mIvAlbumArtBg.setImageResource(R.drawable.radio_thumd11);
                        mIvAlbumArt.setImageResource(R.drawable.radio_thumd11);
                        streamType = getCheckStateItemValue(currentStateItem, "stream_title");
                        if(streamType != null && streamType.length() != 0){
                            mTvArtistName.setVisibility(View.VISIBLE);
                            mTvArtistName.setText(streamType);
                            mTvThumbNm.setText(streamType);
                        } else {
                            mTvArtistName.setVisibility(View.GONE);
                            mTvThumbNm.setText(titleName);
                        }
                        mRlProgress.setVisibility(View.GONE);
                        mTvThumbNm.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }
            // Art loads without disk cache. The progress layout depends on appType: the ROON app
            // type shows the live or timed body from isLiveStream, and other app types show the
            // row only when isSeek is true.
            case "LIBRE":
                if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(false, imgThumUrl, playType);
                }
                String appType = getCheckStateItemValue(currentStateItem, "appType");
                if(appType != null && appType.equals(Const.LIBRE_TYPE.ROON)){
                    setProgressDefaultView(!isTempItemValue(currentStateItem, "isLiveStream"));
                } else {
                    mRlProgress.setVisibility(isTempItemValue(currentStateItem, "isSeek") ? View.VISIBLE : View.GONE);
                }
                break;
            // Progress switches to the live body when the isLiveStream temp flag is true.
            case "ROON":
                if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(true, imgThumUrl, playType);
                }
                setProgressDefaultView(!isTempItemValue(currentStateItem, "isLiveStream"));
                break;
            case "DLNA":
                // Art reloads on a title change rather than a URL change.
                if(isTitleChangeCheck) {
                    mCurrentAlbumArtUrl = imgThumUrl;
                    setloadImage(false, playType);
                }
                mTvThumbNm.setVisibility(View.INVISIBLE);
                mRlProgress.setVisibility((isTempItemValue(currentStateItem, "isAudirvana") && isTempItemValue(currentStateItem, "isRadio")) ? View.GONE : View.VISIBLE);
                setProgressDefaultView(true);
                break;
			case "QOBUZ":
				if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(true, imgThumUrl, playType);
                }
				break;
            // This type hides the blurred background and the whole time and progress display.
            case "SPOTIFY":
                mIvAlbumArtBg.setVisibility(View.GONE);
                mTvPlayTime.setVisibility(View.GONE);
                mTvDurationTime.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(true, imgThumUrl, playType);
                }
                break;
            // Art reloads only when both the album name and the URL have changed; a streamType of
            // "live" switches to the live progress body.
            case "YOUTUBE":
                if(!currentStateItem.getAlbumName().equals(mBeforeAlbumNm)) {
                    if(!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                        mBeforeAlbumNm = currentStateItem.getAlbumName();
                        setTrackInfoDefault(true, imgThumUrl, playType);

                        streamType = getCheckStateItemValue(currentStateItem, "streamType");
                        setProgressDefaultView(!streamType.equals("live"));
                    }
                }
                break;
            // Other types load art without disk caching.
            default:
                if (!mCurrentAlbumArtUrl.equals(imgThumUrl)) {
                    setTrackInfoDefault(false, imgThumUrl, playType);
                }
                break;
		}

		// Duration and position arrive as numeric strings; a position past the duration resets the
		// bar to 0 of 100 and leaves the time labels as they were.
		int maxTime = Integer.parseInt(currentStateItem.getDuration());
		int currentTime = Integer.parseInt(currentStateItem.getCurPosition());

		if (currentTime > maxTime) {
			mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
		} else {
			// ROON values go to secToTime as they are, while other types are divided by 1000
			// first, so they are treated as seconds and milliseconds respectively.
			if(ControlConst.PLAY_TYPE.ROON.toString().equals(currentStateItem.getPlayType())) {
                mProgressBar.setMax(maxTime);
                mProgressBar.setProgress(currentTime);

                mTvPlayTime.setText(UtilKt.Companion.secToTime(currentTime));
                mTvDurationTime.setText(UtilKt.Companion.secToTime(maxTime));
            } else {
                mProgressBar.setMax(maxTime);
                mProgressBar.setProgress(currentTime);

                // remainingtime holds the elapsed position in seconds and fills the play-time
                // label; for example 185000 ms gives 185.
                int totaltime = maxTime / 1000;
                int remainingtime = currentTime / 1000;
                String strTotalTime = UtilKt.Companion.secToTime(totaltime);
                String strRemainingTime = UtilKt.Companion.secToTime(remainingtime);

                mTvPlayTime.setText(strRemainingTime);
                mTvDurationTime.setText(strTotalTime);
            }
		}
        // For the four types listed, getBuf is used directly as the secondary progress; for the
        // others it counts seconds ahead of the current millisecond position, so a position of
        // 60000 with a buffer of 10 gives 70000.
        switch (ControlConst.PLAY_TYPE.compare(currentStateItem.getPlayType())) {
            case YOUTUBE:
            case BUGS_MV:
            case TIDAL_VIDEO:
            case APPLE_MUSIC:
                mProgressBar.setSecondaryProgress(currentStateItem.getBuf());
                break;
            default:
                int buff = currentTime + (currentStateItem.getBuf()  * 1000);
                mProgressBar.setSecondaryProgress(buff);
                break;
        }
	}

    /**
     * Common refresh after an art URL change: records the URL, loads both images, shows the timed
     * progress body and hides the thumbnail label. Callers check first that the URL changed.
     */
    private void setTrackInfoDefault(boolean useCache, String imgThumUrl, String playType){
        mCurrentAlbumArtUrl = imgThumUrl;
        setloadImage(useCache, playType);
        setProgressDefaultView(true);
        mRlProgress.setVisibility(View.VISIBLE);
        mTvThumbNm.setVisibility(View.GONE);
    }

    /**
     * Switches between the timed body and the live body, and also makes the whole progress row
     * visible.
     */
    private void setProgressDefaultView(boolean isShowPlayTime){
        mRlProgress.setVisibility(View.VISIBLE);
        mRlLiveProgressBody.setVisibility(isShowPlayTime ? View.GONE : View.VISIBLE);
        mRlProgressBody.setVisibility(isShowPlayTime ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the play type and flags from the thumbnail or temp lists to the source icon. An unknown
     * play type hides the icon; a null item or play type leaves it as it was.
     */
    private void setImageType(CurrentStateItem currentStateItem){
        if(currentStateItem != null && currentStateItem.getPlayType() != null){
            mIvType.setVisibility(View.VISIBLE);
            switch (currentStateItem.getPlayType()){
                case "FM_TUNER":
                    mIvType.setBackgroundResource(R.drawable.hdmi_fm_ico);
                    break;
                case "MUSIC":
                    // Server files are split into cloud, share, DLNA and other network sources,
                    // with isCache choosing the cached variant; flags are tested in this order, so
                    // a file marked both cloud and share gets the cloud icon.
                    if(currentStateItem.isServer()){
                        if(isCheckStateItemValue(currentStateItem, "isCloudFile")){
                            if(isCheckStateItemValue(currentStateItem, "isCache")){
                                mIvType.setBackgroundResource(R.drawable.hdmi_cloud_ico_cache);
                            } else {
                                mIvType.setBackgroundResource(R.drawable.hdmi_cloud_ico);
                            }
                        } else if(isCheckStateItemValue(currentStateItem, "isShareFile")){
                            if(isCheckStateItemValue(currentStateItem, "isCache")){
                                mIvType.setBackgroundResource(R.drawable.hdmi_share_ico_cache);
                            } else {
                                mIvType.setBackgroundResource(R.drawable.hdmi_share_ico);
                            }
                        } else if(isCheckStateItemValue(currentStateItem, "isDlnaFile")){
                            mIvType.setBackgroundResource(R.drawable.hdmi_dlna2_ico);
                        } else {
                            if(isCheckStateItemValue(currentStateItem, "isCache")){
                                mIvType.setBackgroundResource(R.drawable.hdmi_net_ico_cache);
                            } else {
                                mIvType.setBackgroundResource(R.drawable.hdmi_net_ico);
                            }
                        }
                    } else {
                        if(isCheckStateItemValue(currentStateItem, "isCache")){
                            mIvType.setBackgroundResource(R.drawable.hdmi_storage_ico_cache);
                        } else {
                            mIvType.setBackgroundResource(R.drawable.hdmi_storage_ico);
                        }
                    }
                    break;
                case "TIDAL":
                case "TIDAL_VIDEO":
                    if(isCheckStateItemValue(currentStateItem, "isCache")){
                        mIvType.setBackgroundResource(R.drawable.hdmi_tidal_c_ico);
                    } else {
                        mIvType.setBackgroundResource(R.drawable.hdmi_tidal_ico);
                    }
                    break;
                case "AMAZON_MUSIC":
                    mIvType.setBackgroundResource(R.drawable.hdmi_amazon_music_ico);
                    break;
                case "RADIO":
                    mIvType.setBackgroundResource(R.drawable.hdmi_radio_ico);
                    break;
                case "YOUTUBE":
                    if(isCheckStateItemValue(currentStateItem, "isYouTube")){
                        mIvType.setBackgroundResource(R.drawable.hdmi_youtube_ico);
                    } else if(isCheckStateItemValue(currentStateItem, "isCache")){
                            mIvType.setBackgroundResource(R.drawable.hdmi_tube_c_ico);
                    } else {
                        mIvType.setBackgroundResource(R.drawable.hdmi_tube_ico);
                    }
                    break;
                case "SPOTIFY":
                    mIvType.setBackgroundResource(R.drawable.hdmi_spotify_ico);
                    break;
                case "DLNA":
                    if(isTempItemValue(currentStateItem, "isAudirvana")) {
                        mIvType.setBackgroundResource(R.drawable.hdmi_audirvana_ico);
                    }else {
                        mIvType.setBackgroundResource(R.drawable.hdmi_dlna_ico);
                    }
                    break;
                case "BUGS":
                case "BUGS_MV":
                    mIvType.setBackgroundResource(R.drawable.hdmi_bugs_ico);
                    break;
                case "CONCERT_HALL_VIDEO":
                case "CONCERT_HALL":
                    mIvType.setBackgroundResource(R.drawable.hdmi_concert_hall_ico);
                    break;
                case "AIRPLAY":
                    mIvType.setBackgroundResource(R.drawable.hdmi_airplay_ico);
                    break;
                case "BT":
                    mIvType.setBackgroundResource(R.drawable.hdmi_bt_ico);
                    break;
                case "CD":
                    mIvType.setBackgroundResource(R.drawable.hdmi_cd_ico);
                    break;
                case "QOBUZ":
                    if(isCheckStateItemValue(currentStateItem, "isCache")){
                        mIvType.setBackgroundResource(R.drawable.hdmi_qobuz_ico_cache);
                    } else {
                        mIvType.setBackgroundResource(R.drawable.hdmi_qobuz_ico);
                    }
                    break;
                case "SYMPHONY_PREMIUM":
                case "SYMPHONY":
                    if(isTempItemValue(currentStateItem, "isDownload")){
                        mIvType.setBackgroundResource(R.drawable.hdmi_symphony_c_ico);
                    } else {
                        mIvType.setBackgroundResource(R.drawable.hdmi_symphony_ico);
                    }
                    break;
                case "ROON":
                    mIvType.setBackgroundResource(R.drawable.hdmi_roon_ico);
                    break;
                case "POD":
                    mIvType.setBackgroundResource(R.drawable.hdmi_podcast_ico);
                    break;
                case "ROSE_RADIO":
                    mIvType.setBackgroundResource(R.drawable.hdmi_roseradio_ico);
                    break;
                case "APPLE_MUSIC":
                    mIvType.setBackgroundResource(R.drawable.hdmi_apple_ico);
                    break;
                case "LIBRE":
                    // A missing appType yields "" and reaches the default icon; the value is never
                    // null, which a String switch requires.
                    switch (getCheckStateItemValue(currentStateItem, "appType")){
                        case Const.LIBRE_TYPE.AIRPLAY:
                            mIvType.setBackgroundResource(R.drawable.hdmi_airplay_ico);
                            break;
                        case Const.LIBRE_TYPE.SPOTIFY:
                            mIvType.setBackgroundResource(R.drawable.hdmi_spotify_ico);
                            break;
                        case Const.LIBRE_TYPE.V_TUNER:
                            mIvType.setBackgroundResource(R.drawable.hdmi_vtuner_ico);
                            break;
                        case Const.LIBRE_TYPE.IPOD:
                            mIvType.setBackgroundResource(R.drawable.hdmi_ipod_ico);
                            break;
                        case Const.LIBRE_TYPE.MIRACAST:
                            mIvType.setBackgroundResource(R.drawable.hdmi_miracast_ico);
                            break;
                        case Const.LIBRE_TYPE.MELON:
                            mIvType.setBackgroundResource(R.drawable.hdmi_melon_ico);
                            break;
                        case Const.LIBRE_TYPE.ALEXA:
                            mIvType.setBackgroundResource(R.drawable.hdmi_alexa_ico);
                            break;
                        case Const.LIBRE_TYPE.DEEZER:
                            mIvType.setBackgroundResource(R.drawable.hdmi_deezer_ico);
                            break;
                        case Const.LIBRE_TYPE.USB:
                            mIvType.setBackgroundResource(R.drawable.hdmi_usb_ico);
                            break;
                        case Const.LIBRE_TYPE.ROON:
                            mIvType.setBackgroundResource(R.drawable.hdmi_roon_ico);
                            break;
                        case Const.LIBRE_TYPE.DMR:
                            mIvType.setBackgroundResource(R.drawable.hdmi_dlna_ico);
                            break;
                        case Const.LIBRE_TYPE.SDCARD:
                            mIvType.setBackgroundResource(R.drawable.hdmi_storage_ico);
                            break;
                        case Const.LIBRE_TYPE.QOBUZ_CONNECT:
                            mIvType.setBackgroundResource(R.drawable.hdmi_qobuzc_ico);
                            break;
                        case Const.LIBRE_TYPE.BLUETOOTH:
                            mIvType.setBackgroundResource(R.drawable.hdmi_bt_ico);
                            break;
                        case Const.LIBRE_TYPE.TUNE_IN:
                            mIvType.setBackgroundResource(R.drawable.hdmi_tunein_ico);
                            break;
                        case Const.LIBRE_TYPE.TIDAL:
                            mIvType.setBackgroundResource(R.drawable.hdmi_tidal_connect_ico);
                            break;
                        default:
                            mIvType.setBackgroundResource(R.drawable.hdmi_etc_ico);
                            break;
                    }
                    break;
                case "KUGOU":
                    mIvType.setBackgroundResource(R.drawable.hdmi_kogou_ico);
                    break;
                // The video icon follows the shared player-mode setting.
                case "VIDEO":
                    if(RoseWareSharedProvider.getVlcPlayerMode(mContext)) {
                        mIvType.setBackgroundResource(R.drawable.hdmi_vlc_ico);
                    }else{
                        mIvType.setBackgroundResource(R.drawable.hdmi_video_ico);
                    }
                    break;
                case "QOBUZ_CONNECT":
                    mIvType.setBackgroundResource(R.drawable.hdmi_qobuzc_ico);
                    break;
                default:
                    mIvType.setVisibility(View.GONE);
                    break;
            }
        }
    }

	/**
	 * Loads mCurrentAlbumArtUrl twice: a blurred 400 by 400 copy into the background view and a
	 * crossfaded copy into the art view. Both requests skip the memory cache, and useCache only
	 * turns disk caching on or off. The failure listener sits on the sharp image only and sets
	 * fallbacks for both views.
	 */
	public void setloadImage(boolean useCache, String playType) {
        // A CD play type falls back to a CD image; every other type falls back to the default art.
        int defImg = playType.equals(ControlConst.PLAY_TYPE.CD.toString())? R.drawable.cd_thum_1500 : R.drawable.ic_def_45;
		DiskCacheStrategy diskCacheStrategy = useCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE;
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Radio failures show the built-in radio image and the channel name saved in
                // setTrackInfo.
                if(playType.equals(ControlConst.PLAY_TYPE.ROSE_RADIO.toString())){
                    mIvAlbumArtBg.setImageResource(R.drawable.radio_thumd11);
                    mIvAlbumArt.setImageResource(R.drawable.radio_thumd11);
                    mTvThumbNm.setText(mRadioChannelNm != null ? mRadioChannelNm : "");
                    mTvThumbNm.setVisibility(View.VISIBLE);
                }else {
                    mIvAlbumArtBg.setImageResource(R.drawable.music_bg_gradient);
                    mIvAlbumArt.setBackgroundResource(R.drawable.empty_bg_gradient);
                    mIvAlbumArt.setImageResource(defImg);
                }
                // Returning false lets Glide go on with its own failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

		// blur image.
		Glide.with(getContext())
				.load(mCurrentAlbumArtUrl)
				.placeholder(R.color.fragment_bg)
				.diskCacheStrategy(diskCacheStrategy)
                .skipMemoryCache(true)
                .error(R.drawable.ic_def_45)
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(mContext, 25)))
				.override(400, 400)
				.into(mIvAlbumArtBg);

		// origin image
		Glide.with(getContext())
				.load(mCurrentAlbumArtUrl)
				.placeholder(R.drawable.ic_def_45)
				.error(R.drawable.ic_def_45)
				.diskCacheStrategy(diskCacheStrategy)
                .skipMemoryCache(true)
				.override(400, 400)
				.thumbnail(0.7f)
                .transition(new DrawableTransitionOptions().crossFade())
                .listener(requestListener)
				.into(mIvAlbumArt);
	}

    public void loadImageBg(String url, ImageView view) {
        if(url != null && !url.equals("http://") && url.length() != 0) {
            Glide.with(getContext()).clear(view);
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.music_bg_gradient)
                    .error(R.drawable.music_bg_gradient)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(mContext, 25)))
                    .thumbnail(0.2f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        } else {
            view.setImageResource(R.drawable.music_bg_gradient);
            view.setBackgroundResource(R.drawable.empty_bg_gradient);
        }
    }

    /**
     * Same fallback rules as loadImageBg with the default art image, but it does not clear an
     * earlier request on the view first.
     */
    public void loadImage(String url, ImageView view) {
        if(url != null && !url.equals("") && !url.equals("http://")) {
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.ic_def_45)
                    .error(R.drawable.ic_def_45)
                    .thumbnail(0.7f)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(view);
        } else {
            view.setImageResource(R.drawable.ic_def_45);
            view.setBackgroundResource(R.drawable.empty_bg_gradient);
        }
    }

    /**
     * getPlayType must be non-null here; the two TIDAL types get their own tint and all others get
     * gold.
     */
    public void setProgressTint(CurrentStateItem currentStateItem) {
        if (currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.TIDAL.toString())
                || currentStateItem.getPlayType().equals(ControlConst.PLAY_TYPE.TIDAL_VIDEO.toString())) {
            mProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.tidal_seek_color)));
        } else {
            mProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.gold)));
        }
    }

    /**
     * Bound to the looper of the constructing thread; its only message hides the panel and resets
     * it through trackContentInit, and only if the panel is still visible.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TYPE_NONE_CHECK:
                    if(mRlTrackContent.getVisibility() == VISIBLE) {
                        mRlTrackContent.setVisibility(GONE);
                        trackContentInit();
                    }
                    break;
            }
        }
    };

    /**
     * Wires the VideoView: preparation starts playback, hides the loading view and starts the SMI
     * parse; completion stops playback only while mIsRunning is true; errors hide the loading view
     * and are reported as handled.
     */
    private void InitVidoeView() {
		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as the video is prepared, whatever mIsRunning holds.
				mp.start();
                mLoadingVideoView.setVisibility(View.GONE);

                if(mListener != null) {
                    mListener.onPrepared(null);
                }
                // The SMI file is looked up only after preparation, next to mVideoPath.
                StartSmi();
            }
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion is ignored after onPause or onStop has cleared mIsRunning.
				if(mIsRunning){
					mVideoView.pause();
					mVideoView.stopPlayback();
                    clearSmiData();
					mListener.OnCompletion();
				}
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// ret starts true and no case changes it, so unlisted codes are reported as
				// handled as well, and MediaPlayer does not go on to call the completion listener.
				boolean ret = true;
                mLoadingVideoView.setVisibility(View.GONE);
				switch (what) {
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
						ret = true;
						break;
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						ret = true;
						break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						ret = true;
						break;
					case -1030:
						ret = true;
						break;
					// For this error code the same path is loaded again once; a second failure
					// is reported as an error. Every listed code is reported as handled, so the
					// platform player shows no error dialog.
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						if (!mIsReloaded) {
							mIsReloaded = true;
							mVideoView.setVideoPath(mVideoPath);
						} else {
							mListener.OnError();
						}
						ret = true;
						break;
					case MediaPlayer.MEDIA_ERROR_IO:
					case MediaPlayer.MEDIA_ERROR_MALFORMED:
					case -1011:
						ret = true;
						break;
				}
				return ret;
			}
		});
	}

    /**
     * Shows one engine's surface and hides the other; it does not stop the engine that is hidden.
     */
    public void setExoPlayer(boolean isBol) {
        this.isExoPlayer = isBol;
        if (isBol) {
            mVideoView.setVisibility(View.GONE);
            mExoPlayerView.setVisibility(View.VISIBLE);
        } else {
            mExoPlayerView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the ExoPlayer subtitle view white text on black at alpha 180 of 255, in a bold
     * sans-serif face, sized in pixels from the width: 1920 / 39.2 is about 49 px.
     */
    public void setExoPlayerStyleSetting(int width) {
        int backgroundColor = Color.argb(180,0,0,0);
        float textSize = width / 39.2f;

        Typeface typeface = Typeface.create("sans-serif-bold", Typeface.NORMAL);

        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE, backgroundColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, typeface);

        if(mExoPlayerView != null) {
            SubtitleView subtitleView = mExoPlayerView.getSubtitleView();
            if (subtitleView != null) {
                subtitleView.setViewType(SubtitleView.VIEW_TYPE_CANVAS);
                subtitleView.setStyle(captionStyle);
                subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

	@Override
	protected void dispatchFreezeSelfOnly(SparseArray<Parcelable> container) {
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
	}

	/**
	 * ExoPlayer reports C.TIME_UNSET while the duration is unknown, so the positive check keeps
	 * the last value; with no player the result is 0. The cast to int assumes durations fit in an
	 * int of milliseconds.
	 */
	public int getVideoDuration() {
        if(isExoPlayer) {
            if(player != null) {
                long duration = player.getDuration();
                if (duration > 0) {
                    mDuration = (int)duration;
                }
            }else {
                mDuration = 0;
            }
        } else {
            mDuration = mVideoView.getDuration();
        }
		return mDuration;
	}

	/**
	 * While the watchdog has marked playback stuck, the position saved at that moment is returned
	 * instead of the stopped player's.
	 */
	public int getVideoPosition() {
        if(isExoPlayer) {
            if (mIsStuck) return mPosition;
            mPosition = getCurrentPosition();
        }
        else {
            mPosition = mVideoView.getCurrentPosition();
        }
		return mPosition;
	}

	/**
	 * Buffered position in ms for the ExoPlayer; the VideoView path reports 0.
	 */
	public int getVideoBuf(){
	    if(isExoPlayer && player != null){
	        return (int)player.getBufferedPosition();
        }
	    return 0;
    }

    public void setVideoPosition(int position) {
        if(isExoPlayer) {
            setCurrentPosition(position);
        } else {
            mVideoView.setCurrentPosition(position);
        }
    }

    /**
     * For the ExoPlayer this reports playWhenReady, so it is true while buffering as long as play
     * was requested.
     */
    public boolean isPlaying() {
        if(isExoPlayer) {
            if (player != null) {
                return player.getPlayWhenReady();
            }
        } else {
            if (mVideoView != null) {
                return mVideoView.isPlaying();
            }
        }
        return false;
    }

    /**
     * Scans the thumbnail list for the first entry that contains the key anywhere and returns
     * whether the text after its first colon is exactly "true". "isHires:true" gives true and
     * "isHires:1" gives false. Matching is by substring, so the first entry whose text contains
     * the key decides; an entry without a colon is compared whole, since indexOf gives -1.
     */
    private boolean isCheckStateItemValue(CurrentStateItem currentStateItem, String key) {
        if(currentStateItem != null && currentStateItem.getThumbnail() != null && currentStateItem.getThumbnail().size() > 0) {
            for(String info: currentStateItem.getThumbnail()) {
                if(info != null && info.contains(key)){
                    String value = info.substring(info.indexOf(":")+1, info.length());
                    if(value.equals("true")){
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Same lookup as isCheckStateItemValue but parses the value as an int, so "isMetaTag:2" gives
     * 2; a missing key gives 0 and a non-numeric value throws NumberFormatException.
     */
    public static int getIntegerStateItem(CurrentStateItem currentStateItem, String key) {
        if(currentStateItem != null && currentStateItem.getThumbnail() != null && currentStateItem.getThumbnail().size() > 0) {
            for(String info: currentStateItem.getThumbnail()) {
                if(info != null && info.contains(key)){
                    String value = info.substring(info.indexOf(":")+1, info.length());
                    return Integer.parseInt(value);
                }
            }
        } else {
            return 0;
        }
        return 0;
    }

    /**
     * Same rules as isCheckStateItemValue, applied to the temp list.
     */
    private boolean isTempItemValue(CurrentStateItem currentStateItem, String key) {
        if(currentStateItem != null && currentStateItem.getTempArr() != null && currentStateItem.getTempArr().size() > 0) {
            for(String info: currentStateItem.getTempArr()) {
                if(info != null && info.contains(key)){
                    String value = info.substring(info.indexOf(":")+1, info.length());
                    if(value.equals("true")){
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Unlike the other lookups it keeps scanning, so the last matching entry wins, and it returns
     * "" when nothing matches; getTempArr must be non-null for a non-null item.
     */
    private String getCheckStateItemValue(CurrentStateItem currentStateItem, String key) {
        String value = "";
        if(currentStateItem != null && currentStateItem.getTempArr().size() > 0) {
            for(String info: currentStateItem.getTempArr()) {
                if(info != null && info.contains(key)){
                    value = info.substring(info.indexOf(":")+1, info.length());
                }
            }
        }
        return value;
    }

    /**
     * Showing the view also adjusts the info margin for a wide second display.
     */
    public void setDualViewVisible(boolean isVisible) {
		if (relativeLayout == null) {
			return;
		}

        if (isVisible) {
            relativeLayout.setVisibility(View.VISIBLE);
            checkDisplayView();
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
	}

    /**
     * When there are at least two displays and the second one listed is at least 2048 px wide, the
     * info block's right margin becomes a thirtieth of its width, so 3840 gives 128 px; otherwise
     * the margin from the layout stays.
     */
    private void checkDisplayView(){
        DisplayManager disPlayManager = (DisplayManager)mContext.getSystemService(Context.DISPLAY_SERVICE);
        Log.d(LOG_TAG, "disPlayManager.getDisplays().length 1>> : " + disPlayManager.getDisplays().length);
        if(disPlayManager.getDisplays().length > 1){
            int width = disPlayManager.getDisplays()[1].getWidth();
            if(width >= 2048){
                int margin = width/30;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mLlDisplayInfo.getLayoutParams();
                param.rightMargin = margin;
                mLlDisplayInfo.setLayoutParams(param);
            }
        }
    }

	/**
	 * Switches between the active engine's video surface and the track panel, changing them only
	 * when the surface visibility actually changes; closing also hides the loading view.
	 */
	public void setVideoVisible(boolean isOpen) {
        if(!isOpen) mLoadingVideoView.setVisibility(View.GONE);
	    if(isExoPlayer) {
            if (mExoPlayerView != null) {
                if (isOpen) {
                    mIvVideoBg.setBackgroundResource(R.color.black);
                    if (mExoPlayerView.getVisibility() == View.GONE) {
                        mExoPlayerView.setVisibility(View.VISIBLE);
                        mRlTrackContent.setVisibility(View.GONE);
                    }
                } else {
                    mIvVideoBg.setBackgroundResource(R.color.transparent);
                    if (mExoPlayerView.getVisibility() == View.VISIBLE) {
                        mExoPlayerView.setVisibility(View.GONE);
                        mRlTrackContent.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (mVideoView != null) {
                if (isOpen) {
                    mIvVideoBg.setBackgroundResource(R.color.black);
                    if (mVideoView.getVisibility() == View.GONE) {
                        mVideoView.setVisibility(View.VISIBLE);
                        mRlTrackContent.setVisibility(View.GONE);
                    }
                } else {
                    mIvVideoBg.setBackgroundResource(R.color.transparent);
                    if (mVideoView.getVisibility() == View.VISIBLE) {
                        mVideoView.setVisibility(View.GONE);
                        mRlTrackContent.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
	}

	/**
	 * The ExoPlayer path also broadcasts "rose.audio.pause"; mIsRunning is cleared only when the
	 * active engine exists.
	 */
	public void onPause() {
	    if(isExoPlayer) {
            if (player != null) {
                player.setPlayWhenReady(false);
                mContext.sendBroadcast(new Intent().setAction("rose.audio.pause"));
                mIsRunning = false;
            }
        } else {
            if (mVideoView != null) {
                mVideoView.pause();
                mIsRunning = false;
            }
        }
	}

    /**
     * Null or "off" turns text tracks off; any other value turns them on with that preferred
     * language. With no player the new option is not stored. onTracksChanged calls this again so
     * the choice holds when tracks change.
     */
    public void setSubTitleChange(String subtitleText) {
        if(player != null) {
            mSubtitleOption = subtitleText;
            boolean isDisabled = mSubtitleOption == null || "off".equals(mSubtitleOption);

            player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters()
                            .buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, isDisabled)
                            .setPreferredTextLanguage(isDisabled ? null : mSubtitleOption)
                            .build());
        }
    }

    public void onAudioTrack() {
        if (mVideoView != null) {
            mVideoView.setAudioTrack();
        }
    }
	
	/**
	 * The ExoPlayer path broadcasts "rose.audio.pause.play" 500 ms after starting, through a
	 * handler on the calling thread.
	 */
	public void onPlay() {
        if(isExoPlayer) {
            if(player != null) {
                player.setPlayWhenReady(true);
                mIsRunning = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.sendBroadcast(new Intent().setAction("rose.audio.pause.play"));
                    }
                }, 500);
            }
        } else {
            if (mVideoView != null) {
                mVideoView.start();
                mIsRunning = true;
            }
        }
	}
	
	/**
	 * The ExoPlayer path goes through seekTo, which records the position before the seek for the
	 * missing-segment recovery.
	 */
	public void onSeek(int num){
        if(isExoPlayer) {
            if(player != null) {
				seekTo(num);
            }
        } else {
            if (mVideoView != null) {
                mVideoView.seekTo(num);
            }
        }
	}

    /**
     * Same as onSeek for the ExoPlayer but also resumes playback if it was paused.
     */
    public void seekToPlayExo(int num){
        if(isExoPlayer) {
            if(player != null) {
                seekToPlay(num);
            }
        }
    }
		
	/**
	 * Previous and next only pause here; the owner loads the new item.
	 */
	public void onPre() {
		onPause();
	}
	
	public void onNext() {
		onPause();
	}

    /**
     * Null becomes an empty Uri.
     */
    private static Uri manifestUrlToUri(String manifestUrl) {
        return Uri.parse(manifestUrl == null ? "" : manifestUrl);
    }

    /**
     * The argument is the manifest XML text itself; it is parsed from memory as UTF-8 bytes with
     * an empty base URI.
     */
    private static DashManifest createDashManifest(String manifestUrl) throws IOException {
        Uri fileUri = manifestUrlToUri("");
        InputStream inputStream = new ByteArrayInputStream(manifestUrl.getBytes(StandardCharsets.UTF_8));
        return new DashManifestParser().parse(fileUri, inputStream);
    }

	/**
	 * Resets subtitles and rebuilds the player, then builds one source: local encrypted DASH, a
	 * server DASH manifest URL, or a video URL with optional SRT sidecars or an in-memory
	 * manifest, merged with one optional audio stream. Token values are stored before any source
	 * is built because the builders read them. It then seeks to mStartPos, applies mIsPlay and
	 * prepares, and mIsPreparing makes the next READY state report onPrepared.
	 */
	public void setDataExo(String mVideoPath, ArrayList<String> mAudioPath, int mStartPos,
	                       String mVideoManifest, String mAudioManifest, boolean mIsPlay, boolean mIsPlocalDRM,
                           String mSubtitle, ArrayList<WebSymphonyPremiumSubTitle> subTitleArr, String poToken, String visitorId) {
        clearSmiData();
        // releasePlayer also builds a new player, so player is non-null below.
        releasePlayer();
        mLoadingVideoView.setVisibility(View.VISIBLE);
        List<MediaSource> mMediaSourceList = new ArrayList<>();
        this.mVideoPath = mVideoPath;
        this.mAudioPath = mAudioPath;
        this.mIsLocalDRM = mIsPlocalDRM;
        mSubtitleOption = mSubtitle;
        mSubTitleArr = subTitleArr;
        mYoutubePoToken = (poToken != null) ? poToken : "";
        mYoutubeVisitorId = (visitorId != null) ? visitorId : "";

        Log.d(LOG_TAG, "setData() >> PLAYING: Video : "+this.mVideoPath);
        if(mAudioPath != null && mAudioPath.size() > 0)            {
            Log.d(LOG_TAG, "setData() >> PLAYING: Audio : "+this.mAudioPath.get(mAudioIdx));
        }

        MediaSource mediaSource;
        // Local playback reads an encrypted DASH manifest from disk; the data source gets the
        // device key and the folder that holds the video file.
        if (mIsLocalDRM) {
            File mVideofile = new File(mVideoPath);
            File file = mVideofile.getParentFile();

            DashHybridAesDataSourceFactory dataSourceFactory = new DashHybridAesDataSourceFactory(UtilKt.Companion.getDeviceKey(), file);
            Uri videoPlaylistUri = Uri.fromFile(mVideofile);

            MediaItem videoMediaItem = new MediaItem.Builder()
                    .setUri(videoPlaylistUri)
                    .setMimeType(MimeTypes.APPLICATION_MPD)
                    .build();

            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoMediaItem);
        } else if (mVideoPath.contains("/manifest/dash")) {
            mediaSource = buildMediaSource(Uri.parse(mVideoPath), "mpd");
        } else {
            MediaSource videoSource;
            MediaSource audioSource;
            // Each subtitle becomes an SRT sidecar with its own language, all flagged as default;
            // building from a MediaItem lets DefaultMediaSourceFactory attach them to the video.
            if (mSubTitleArr != null && mSubTitleArr.size() > 0) {
                MediaItem.Builder BuilderVideo = new MediaItem.Builder()
                        .setUri(Uri.parse(mVideoPath));

                List<MediaItem.SubtitleConfiguration> subtitleConfigurations = new ArrayList<>();
                for (int i = 0; i < mSubTitleArr.size(); i++) {
                    WebSymphonyPremiumSubTitle subTitle = mSubTitleArr.get(i);
                    MediaItem.SubtitleConfiguration subtileItem = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subTitle.getUrl()))
                            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                            .setLanguage(subTitle.getLanguage())
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build();
                    subtitleConfigurations.add(subtileItem);
                }
                BuilderVideo.setSubtitleConfigurations(subtitleConfigurations);

                videoSource = buildMediaSource(BuilderVideo.build());
            } else {
                // A non-null manifest string is parsed in memory as DASH; otherwise the content
                // type is inferred from the URL.
                videoSource = mVideoManifest != null ?
                        buildYoutubeMediaSource(Uri.parse(mVideoPath), mVideoManifest) :
                        buildMediaSource(Uri.parse(mVideoPath), null);
            }
            mMediaSourceList.add(videoSource);

            // An empty or blank audio entry means a video-only source.
            if(mAudioPath != null && mAudioPath.get(mAudioIdx).trim().length() > 0) {
                audioSource = mAudioManifest != null ?
                        buildYoutubeMediaSource(Uri.parse(mAudioPath.get(mAudioIdx)), mAudioManifest) :
                        buildMediaSource(Uri.parse(mAudioPath.get(mAudioIdx)), null);
                Log.d("mjkim>>","mAudioIdx = " + mAudioIdx + "  audio_url "+mAudioPath.get(mAudioIdx));
                mMediaSourceList.add(audioSource);
            }

            // Video and audio are played together through MergingMediaSource when both exist.
            if (mMediaSourceList.size() == 1) {
                mediaSource = mMediaSourceList.get(0);
            } else {
                mediaSource = new MergingMediaSource(mMediaSourceList.toArray(new MediaSource[mMediaSourceList.size()]));
            }
        }

        if (player != null) {
            // The one-argument setMediaSource resets position and state, the false form keeps
            // them; the seekTo right after sets the start position either way.
            if (!mYoutubePoToken.isEmpty()) {
                player.setMediaSource(mediaSource);
            } else {
                player.setMediaSource(mediaSource, false);
            }
            player.seekTo(mStartPos);
            player.setPlayWhenReady(mIsPlay);
            player.prepare();
            mIsPreparing = true;
        }
    }

    /**
     * Swaps in a new video and audio pair at mStartPos, reusing the token values from the last
     * setDataExo. It has no local-encryption or subtitle branch and does not set playWhenReady
     * itself; after a rebuild, playWhenReady is the value set in initializePlayer.
     */
    public void setChangeResoultionExo(String mVideoPath, ArrayList<String> mAudioPath, int mStartPos, String mVideoManifest, String mAudioManifest) {
        List<MediaSource> mMediaSourceList = new ArrayList<>();
        this.mAudioPath = mAudioPath;
        this.mVideoPath = mVideoPath;
        MediaSource videoSource;
        MediaSource audioSource;

        videoSource = mVideoManifest != null ?
                buildYoutubeMediaSource(Uri.parse(mVideoPath), mVideoManifest) :
                buildMediaSource(Uri.parse(mVideoPath), null);
        mMediaSourceList.add(videoSource);

        if(mAudioPath != null && mAudioPath.get(mAudioIdx).trim().length() > 0) {
            audioSource = mAudioManifest != null ?
                    buildYoutubeMediaSource(Uri.parse(mAudioPath.get(mAudioIdx)), mAudioManifest) :
                    buildMediaSource(Uri.parse(mAudioPath.get(mAudioIdx)), null);
            mMediaSourceList.add(audioSource);
        }

        MediaSource mediaSource;
        if (mMediaSourceList.size() == 1) {
            mediaSource = mMediaSourceList.get(0);
        } else {
            mediaSource = new MergingMediaSource(mMediaSourceList.toArray(new MediaSource[mMediaSourceList.size()]));
        }

        // A decoding error at position 0 leaves this value at 0, so the existing stopped player is
        // reused.
        if (playbackExceptionCurrentPosition != 0) {
            Log.i("HJS", "Resetting player for resolution change recovery.");
            releasePlayer();
        }

        if (player != null && mediaSource != null) {
            mIsPreparing = true;
            if (!mYoutubePoToken.isEmpty()) {
                player.setMediaSource(mediaSource);
            } else {
                player.setMediaSource(mediaSource, false);
            }
            player.seekTo(mStartPos);
            playbackExceptionCurrentPosition = 0;
            player.prepare();
        }
    }

	/**
	 * VideoView path: clears subtitles and the reload flag so the error handler may retry this
	 * path once.
	 */
	public void setData(String mVideoPath) {
	    clearSmiData();
		this.mVideoPath = mVideoPath;
		mIsReloaded = false;
		if (mVideoView != null) {
            mLoadingVideoView.setVisibility(View.VISIBLE);
			mVideoView.setVideoURI(Uri.parse(this.mVideoPath));
		}
	}

    /**
     * On the VideoView path the ExoPlayer built in the constructor or by releasePlayer is still
     * alive, so the final check releases it too; getExoPlayer then returns null until setDataExo
     * builds a new one.
     */
    public void onStop() {
        if(isExoPlayer) {
            stopPlayback();
        } else {
            mVideoView.stopPlayback();
            clearSmiData();
        }
        mIsRunning = false;
        if(getExoPlayer() != null) {
            stopPlayback();
        }
    }

    /**
     * SMI captions are drawn only for the VideoView, so the ExoPlayer path just clears them.
     */
    public void updateSmi(){
	    if(isExoPlayer) {
	        clearSmiData();
        } else {
		    updateUiSmiData();
        }
    }

    /**
     * Track selection by index applies to the VideoView only.
     */
    public void setAudioTrackChange(int trackIndex) {
        if(!isExoPlayer) {
            mVideoView.selectTrack(trackIndex);
        }
    }

	@Override
	public void startViewTransition(View view) {
		super.startViewTransition(view);
	}

    public void setShowLoading(boolean isShow){
        if(isShow){
            mLoadingVideoView.setVisibility(View.VISIBLE);
        } else {
            mLoadingVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 with no player; the cast to int assumes positions fit in an int of milliseconds.
     */
    private int getCurrentPosition() {
        if(player != null) return (int)player.getCurrentPosition();
        return 0;
    }

    private void setCurrentPosition(int playTime) {
        if(player != null) player.seekTo(playTime);
    }

    /**
     * Resumes only when play is not already requested. The returned value comes from
     * getMoviePosition, which reads the VideoView.
     */
    public long seekToPlay(long toPosition) {
        if(player != null) {
            try {
                player.seekTo((int)toPosition);
                if (!MovieisPlaying()) player.setPlayWhenReady(true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return getMoviePosition();
    }

    /**
     * Records the position before seeking so a failed seek into a missing encrypted segment can
     * return to it.
     */
    public long seekTo(long toPosition) {
        if(player != null) {
            try {
                mLastStablePositionMs = player.getCurrentPosition();
                player.seekTo((int)toPosition);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return getMoviePosition();
    }

    public boolean MovieisPlaying() {
        if(player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Unlike releasePlayer, this leaves player null and neither detaches it from the PlayerView
     * nor builds a new one.
     */
    private void stopPlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Detaches, releases and at once builds a fresh player, so player is non-null afterwards.
     */
    void releasePlayer() {
        if (player != null) {
            if (mExoPlayerView != null) {
                mExoPlayerView.setPlayer(null);
            }
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
        initializePlayer();
    }

    /**
     * The user agent is built by Util.getUserAgent from the given name, and the bandwidth meter is
     * attached as a transfer listener.
     */
    private void ExoInit() {
        // Create bandwidth meter
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(mContext, "mediaPlayerSample"));
        mediaDataSourceFactory = new DefaultDataSource.Factory(mContext, httpDataSourceFactory)
                .setTransferListener(bandwidthMeter);

        window = new Timeline.Window();
    }

    /**
     * Builds the ExoPlayer with adaptive track selection, custom buffer sizes and a decoder
     * selector, attaches it to the PlayerView and registers the listener that drives the loading
     * view and the prepared, completion, error and recovery paths.
     */
    private void initializePlayer() {
        mExoPlayerView = findViewById(R.id.exo_player_view);
        mExoPlayerView.requestFocus();

        // Adaptive selection raises quality after at least 1000 ms of buffer, lowers it below
        // 25000 ms, keeps 25000 ms after discarding and uses 70% of the estimated bandwidth.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(1000, 25000, 25000, 0.7f);
        trackSelector = new DefaultTrackSelector(mContext, trackSelectionFactory);

        final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
        // At least 15 s and at most 20 s of media are buffered; playback starts with 2.5 s
        // buffered, or 5 s after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15 * 1000, 20 * 1000, 2500, 5000)
                .build();

        // Prefer the Rockchip HEVC decoder when one is available
        MediaCodecSelector mediaCodecSelector = (mimeType, requiresSecureDecoder, requiresTunnelingDecoder) -> {
            List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);

            // Within an HEVC list, each matching decoder is inserted at the front, so when several
            // match the last one found ends up first; the others keep their order.
            if (mimeType != null && mimeType.toLowerCase().contains("hevc")) {
                ArrayList<MediaCodecInfo> prioritizedList = new ArrayList<>();
                for (MediaCodecInfo decoderInfo : decoderInfos) {
                    if (decoderInfo.name.toLowerCase().contains("rk") && decoderInfo.name.toLowerCase().contains("hevc")) {
                        prioritizedList.add(0, decoderInfo);
                    } else {
                        prioritizedList.add(decoderInfo);
                    }
                }
                return prioritizedList;
            }

            return decoderInfos;
        };

        // Extension renderers are preferred over platform ones, and float audio output and
        // AudioTrack playback parameters are enabled.
        DefaultRenderersFactory renderersFactorys =
                new DefaultRenderersFactory(mContext)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                        .setMediaCodecSelector(mediaCodecSelector)
                        .setEnableAudioFloatOutput(true)
                        .setEnableAudioTrackPlaybackParams(true);

        player = new ExoPlayer.Builder(getContext(), renderersFactorys)
                .setTrackSelector(trackSelector)
                .setUsePlatformDiagnostics(false)
                .setLoadControl(loadControl)
                .build();
        mExoPlayerView.setPlayer(player);
        View videoSurfaceView = mExoPlayerView.getVideoSurfaceView();
        // Keeps the video surface out of the media-overlay layer when the PlayerView uses a
        // SurfaceView.
        if(videoSurfaceView instanceof SurfaceView){
            ((SurfaceView) videoSurfaceView).setZOrderMediaOverlay(false);

        }
        player.setPlayWhenReady(shouldAutoPlay);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addAnalyticsListener(new EventLogger());
        player.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
                checkTrackFormat();
                selectVideoResolution();

                if(mSubTitleArr != null) {
                    setSubTitleChange(mSubtitleOption);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    mLoadingVideoView.setVisibility(View.VISIBLE);
                    if(mListener != null) {
                        mListener.onIsBuffering(true);
                    }
                } else {
                    mLoadingVideoView.setVisibility(View.GONE);
                    if(mListener != null) {
                        mListener.onIsBuffering(false);
                    }
                }
                // Clearing playWhenReady before reporting means a repeated ENDED callback does not
                // report completion twice.
                if (playbackState == Player.STATE_ENDED) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        mListener.OnCompletion();
                    }
                } else if (playbackState == Player.STATE_READY && mIsPreparing) {
                    if (player.getDuration() > 0) {
                        mIsPreparing = false;
                        ArrayList<String> mAudioTrack = new ArrayList<>();
                        checkTrackFormat();

                        if(mListener != null) {
                            mListener.onPrepared(mAudioTrack);
                        }
                    }
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Saves the position, stops the player and asks by broadcast for a lower
                // resolution; setChangeResoultionExo then sees the saved position and rebuilds the
                // player.
                if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                    Log.i("HJS", "ERROR_CODE_DECODING_FAILED - Stopping player and saving position.");
                    playbackExceptionCurrentPosition = (int) player.getCurrentPosition();
                    if (player != null) player.stop();
                    mContext.sendBroadcast(new Intent().setAction("com.renmeren.common.ACTION_ROSE_REQUEST_RESOLUTION_DOWNGRADE"));
                    return;
                } else {
                    // In local encrypted playback, a missing segment after a seek is recovered by
                    // returning to the position before that seek; any other error goes to OnError.
                    Throwable root = UtilKt.Companion.findRootCause(error.getCause());
                    boolean isNotDownloaded =
                            mIsLocalDRM &&
                                    root instanceof FileNotFoundException &&
                                    root.getMessage() != null &&
                                    root.getMessage().contains("Encrypted segment not found");

                    if (isNotDownloaded) {
                        handleNotDownloadedSeek();
                    } else {
                        mListener.OnError();
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                String stateString = "UNKNOWN";
                switch (state) {
                    case Player.STATE_IDLE:
                        stateString = "IDLE";
                        break;
                    case Player.STATE_BUFFERING:
                        stateString = "BUFFERING";
                        break;
                    case Player.STATE_READY:
                        stateString = "READY";
                        break;
                    case Player.STATE_ENDED:
                        stateString = "ENDED";
                        break;
                }
                Log.d("HJS", "onPlaybackStateChanged: " + stateString + ", playWhenReady: " + player.getPlayWhenReady());

                // READY ends a stall: the frozen position is dropped and the watchdog start time
                // cleared.
                if (state == Player.STATE_READY) {
                    mIsStuck = false;
                    lastBufferingStartTime = 0;
                }

                if (state == Player.STATE_BUFFERING) {
                    mLoadingVideoView.setVisibility(View.VISIBLE);
                    if(mListener != null) {
                        mListener.onIsBuffering(true);
                    }

                    // Watchdog for buffering hang
                    if (lastBufferingStartTime == 0) {
                        lastBufferingStartTime = System.currentTimeMillis();
                    }
                    
                    // Each BUFFERING callback posts its own check 20.5 s later. It acts only if
                    // the player is still buffering and the episode began at least 20 s earlier,
                    // so checks left from an episode that reached READY see a cleared start time.
                    // Recovery freezes the reported position, stops the player and requests a
                    // lower resolution.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (player != null &&
                            player.getPlaybackState() == Player.STATE_BUFFERING &&
                            lastBufferingStartTime > 0 &&
                            (System.currentTimeMillis() - lastBufferingStartTime) >= BUFFERING_WATCHDOG_TIMEOUT) {
                            
                            Log.e(LOG_TAG, "Buffering hang detected! Forcing recovery.");
                            mPosition = getCurrentPosition();
                            mIsStuck = true;
                            player.stop();
                            mContext.sendBroadcast(new Intent().setAction("com.renmeren.common.ACTION_ROSE_REQUEST_RESOLUTION_DOWNGRADE"));
                            lastBufferingStartTime = 0;
                        }
                    }, BUFFERING_WATCHDOG_TIMEOUT + 500);
                } else {
                    mLoadingVideoView.setVisibility(View.GONE);
                    if(mListener != null) {
                        mListener.onIsBuffering(false);
                    }
                }
            }
        });
    }

    /**
     * YouTube requests use the shared user agent, 30 s connect and read timeouts and redirects
     * across http and https, adding a token header and a visitor header for each value present.
     */
    private DataSource.Factory youtubeHttpDataSource() {
        DefaultHttpDataSource.Factory dataSource = new DefaultHttpDataSource.Factory()
                .setUserAgent(Const.USER_AGENT)
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(30000)
                .setReadTimeoutMs(30000);

        Map<String, String> headers = new HashMap<String, String>();

        if (mYoutubePoToken != null && !mYoutubePoToken.isEmpty()) {
            Log.d(LOG_TAG, "youtubeHttpDataSource() adding X-Goog-Po-Token");
            headers.put("X-Goog-Po-Token", mYoutubePoToken);
        }
        if (mYoutubeVisitorId != null && !mYoutubeVisitorId.isEmpty()) {
            Log.d(LOG_TAG, "youtubeHttpDataSource() adding X-Goog-Visitor-Id");
            headers.put("X-Goog-Visitor-Id", mYoutubeVisitorId);
        }

        if (!headers.isEmpty()) {
            dataSource.setDefaultRequestProperties(headers);
        }

        return new DefaultDataSource.Factory(mContext, dataSource);
    }

    /**
     * Does nothing unless a seek recorded a position. Shows a message, then on the main thread
     * prepares the player again, returns to the position before the seek and plays; the finally
     * block clears the position even if those calls throw.
     */
    private void handleNotDownloadedSeek() {
        if (mLastStablePositionMs == -1) return;

        UtilKt.Companion.showToast(mContext, R.string.msg_not_downloaded_segment);

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                player.prepare();
                player.seekTo(mLastStablePositionMs);
                player.play();
            } finally {
                mLastStablePositionMs = -1; // Reset
            }
        });
    }

    /**
     * Builds the track summary from the formats now playing: the MIME subtype in upper case plus
     * size for video, and codec, kHz and channel count for audio. Missing parts are left out, so
     * audio alone gives "AAC 48kHz 2Ch".
     */
    private void checkTrackFormat() {
        if(player == null) return;

        String videoInfo = "";
        String videoResolution = "";
        String videoCodec = "UNKNOWN";
        Format videoFormat = player.getVideoFormat();
        if (videoFormat != null) {
            if (videoFormat.sampleMimeType != null) {
                videoCodec = videoFormat.sampleMimeType.replace("video/", "").toUpperCase();
            }

            final int videoWidth = (videoFormat.width != Format.NO_VALUE) ? videoFormat.width : 0;
            final int videoHeight = (videoFormat.height != Format.NO_VALUE) ? videoFormat.height : 0;
            if (videoWidth > 0 && videoHeight > 0) {
                videoResolution = String.format("%s %dx%d", videoCodec, videoWidth, videoHeight);
            } else {
                videoResolution = videoCodec;
            }
            videoInfo = videoResolution;
        }

        String audioInfo = "";
        String audioCodec = "UNKNOWN";
        final Format audioFormat = player.getAudioFormat();
        if (audioFormat != null) {
            if (audioFormat.sampleMimeType != null) {
                audioCodec = audioFormat.sampleMimeType.replace("audio/", "").toUpperCase();
            }

            if ("MP4A-LATM".equals(audioCodec)) {
                audioCodec = "AAC";
            }

            // Integer division truncates, so 44100 Hz is shown as 44kHz.
            final int sampleRate = (audioFormat.sampleRate != Format.NO_VALUE) ? audioFormat.sampleRate / 1000 : 0;
            final int channelCount = (audioFormat.channelCount != Format.NO_VALUE) ? audioFormat.channelCount : 0;
            final StringBuilder audioInfoBuilder = new StringBuilder(audioCodec);
            if (sampleRate > 0) {
                audioInfoBuilder.append(" ").append(sampleRate).append("kHz");
            }
            if (channelCount > 0) {
                audioInfoBuilder.append(" ").append(channelCount).append("Ch");
            }

            audioInfo = audioInfoBuilder.toString();
        }

        mTrackInfo = "";
        if (!videoInfo.isEmpty() && !audioInfo.isEmpty()) {
            mTrackInfo = videoInfo + " / " + audioInfo;
        } else if (!videoInfo.isEmpty()) {
            mTrackInfo = videoInfo;
        } else if (!audioInfo.isEmpty()) {
            mTrackInfo = audioInfo;
        }

        if (mListener != null) {
            mListener.onTrackInfo(mTrackInfo);
        }
    }

    /**
     * Overrides adaptive selection by pinning the video renderer to the widest track across all
     * groups; height and bitrate are not compared, and with the strict comparison the first of
     * equal widths wins.
     */
    private void selectVideoResolution() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            Log.d(LOG_TAG, "["+LOG_TAG+"] selectVideoResolution Track info not available.");
            return;
        }

        // 비디오 렌더러 찾기
        int rendererIndex = -1;
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                rendererIndex = i;
                break;
            }
        }

        if (rendererIndex == -1) {
            Log.d(LOG_TAG, "["+LOG_TAG+"] selectVideoResolution  No video renderer found.");
            return;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        Format highestQualityFormat = null;
        int bestGroupIndex = 0;
        int bestTrackIndex = 0;

        // 사용 가능한 모든 해상도 확인
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format format = trackGroup.getFormat(trackIndex);

                if (highestQualityFormat == null ||
                        highestQualityFormat.width < format.width) {
                    highestQualityFormat = format;
                    bestGroupIndex = groupIndex;
                    bestTrackIndex = trackIndex;
                }
            }
        }

        if (highestQualityFormat != null) {
            // 최고 해상도 선택
            DefaultTrackSelector.SelectionOverride selectionOverride =
                    new DefaultTrackSelector.SelectionOverride(bestGroupIndex, bestTrackIndex);

            DefaultTrackSelector.Parameters parameters = trackSelector
                    .buildUponParameters()
                    .setSelectionOverride(rendererIndex, trackGroups, selectionOverride)
                    .build();

            trackSelector.setParameters(parameters);
        }
    }

    /**
     * Used for the MediaItem that carries subtitle sidecars; the token headers apply only when
     * both values are set.
     */
    private MediaSource buildMediaSource(MediaItem mediaItem) {
        Log.d(LOG_TAG, "buildMediaSource(MediaItem) poToken set: " + !mYoutubePoToken.isEmpty() + ", visitorId set: " + !mYoutubeVisitorId.isEmpty());
        DataSource.Factory factory = mediaDataSourceFactory;
        if (!mYoutubePoToken.isEmpty() && !mYoutubeVisitorId.isEmpty()) {
            Log.d(LOG_TAG, "buildMediaSource(MediaItem) using youtubeHttpDataSource");
            factory = youtubeHttpDataSource();
        }

        return new DefaultMediaSourceFactory(factory).createMediaSource(mediaItem);
    }

    /**
     * Picks the data source and the media source type. URLs containing both substrings checked
     * below go to HLS with an Authorization header and user agent from BugsProvider, skipping type
     * inference; other URLs are built by their inferred or overridden content type.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        Log.d(LOG_TAG, "buildMediaSource(Uri) uri: " + uri + ", poToken set: " + !mYoutubePoToken.isEmpty() + ", visitorId set: " + !mYoutubeVisitorId.isEmpty());
        DataSource.Factory factory = mediaDataSourceFactory;
        if (!mYoutubePoToken.isEmpty() && !mYoutubeVisitorId.isEmpty()) {
            Log.d(LOG_TAG, "buildMediaSource(Uri) using youtubeHttpDataSource");
            factory = youtubeHttpDataSource();
        }

        // An override such as "mpd" becomes ".mpd", so the type is inferred from that extension
        // alone.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension)
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);

        if (uri.toString().contains(".bugs.") && uri.toString().contains("playlist/fullhd")) {
            DefaultHttpDataSource.Factory bugsDataSourceFactory = new DefaultHttpDataSource.Factory();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", BugsProvider.getBugsAuth(mContext));
            bugsDataSourceFactory.setDefaultRequestProperties(headers);
            bugsDataSourceFactory.setUserAgent(BugsProvider.getBugsAgent(mContext));
            return new HlsMediaSource.Factory(bugsDataSourceFactory).createMediaSource(new MediaItem.Builder().setUri(uri).build());
        }
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factory), factory)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(factory), factory)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(factory).createMediaSource(new MediaItem.Builder().setUri(uri).build());
            // Progressive loads check whether to continue loading after every 1 MiB.
            case C.CONTENT_TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(factory)
                        .setContinueLoadingCheckIntervalBytes(1024 * 1024 * 1)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());
            // Content types with no case here, such as RTSP, throw.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Parses the in-memory manifest passed as overrideExtension and builds a DASH source from it,
     * with uri set on the MediaItem; a parse IOException is rethrown unchecked.
     */
    private MediaSource buildYoutubeMediaSource(Uri uri, String overrideExtension) {
        Log.d(LOG_TAG, "buildYoutubeMediaSource() uri: " + uri + ", poToken set: " + !mYoutubePoToken.isEmpty());
        DashManifest dashManifest = null;
        try {
            dashManifest = createDashManifest(overrideExtension);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        DataSource.Factory factory = mediaDataSourceFactory;
        if (!mYoutubePoToken.isEmpty() && !mYoutubeVisitorId.isEmpty()) {
            factory = youtubeHttpDataSource();
        }
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factory), factory)
                .createMediaSource(dashManifest, new MediaItem.Builder().setUri(uri).build());
    }

    /**
     * Runs the parse on the thread pool; any exception thrown while starting it is ignored.
     */
    public void StartSmi(){
	    try{
		    new updateSmiData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	    }catch(Exception e){}
    }

    /**
     * Replaces the last extension with ".smi", so "/m/a.b.mp4" becomes "/m/a.b.smi"; a path with
     * no dot makes substring throw.
     */
    public File getSubtitleFile(String path) {
        String movie_name = path.substring(0, path.lastIndexOf("."));
        String smi_name = movie_name + ".smi";
        return new File(smi_name);
    }

    /**
     * Runs on a pool thread and writes parsedSmi and useSmi, which the UI thread reads in
     * updateUiSmiData.
     */
    public class updateSmiData extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if(subtitleDisplayHandler != null){
                try{
                    // Stops any pending caption runnable before a new file is read.
                    subtitleDisplayHandler.removeCallbacks(subtitleProcessesor);
                }catch(Exception e)
                {
                }
            }

            File subtitleFile = getSubtitleFile(mVideoPath);

            // A missing or unreadable file only sets useSmi to false; parsedSmi keeps its current
            // value.
            if (subtitleFile.isFile() && subtitleFile.canRead()) {
                useSmi = true;
                parsedSmi = new ArrayList<SmiData>();
                BufferedReader buffiedReader = null;
                BufferedInputStream fileInputStream = null;
                try {
                    String preCap = "";
                    String textLine = "";
                    long preStamp = -1;
                    boolean isTag = false;

                    fileInputStream = new BufferedInputStream(new FileInputStream(subtitleFile));
                    byte[] header = new byte[BUFFER];
                    // A file shorter than three bytes leaves the rest of header at Java's default
                    // zeros, so it is read as not UTF-8.
                    fileInputStream.read(header, 0, BUFFER);
                    fileInputStream.close();

                    // UTF-8 BOM check, otherwise MS949
                    String localeCharsetName = "MS949";
                    boolean isUTF8 = (header[0] & 0xFF) == 0xEF
                            && (header[1] & 0xFF) == 0XBB
                            && (header[2] & 0xFF) == 0XBF;

                    if (isUTF8)
                        localeCharsetName = "UTF-8";

                    buffiedReader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(subtitleFile), localeCharsetName));

                    while ((textLine = buffiedReader.readLine()) != null) {
                        textLine = textLine.replace("\0", "");
                        // A SYNC line closes the caption that is being built. The previous stamp
                        // is stored only after its text is complete; the last caption is stored
                        // after the loop.
                        if (textLine.contains("<SYNC")) {
                            if (preStamp != -1 && parsedSmi != null)
                                parsedSmi.add(new SmiData(preStamp, preCap));
                            try {
                                // For "<SYNC Start=1500><P Class=X>Hello" the stamp is the text
                                // between the first "=" and ">" (1500), and the caption is what
                                // follows the second ">" ("Hello"). If the stamp does not parse,
                                // preStamp and preCap keep their previous values.
                                String strStamp = textLine.substring(textLine.indexOf("=") + 1, textLine.indexOf(">"));
                                int stamp = Integer.parseInt(strStamp);
                                preStamp = stamp;
                                preCap = textLine.substring(textLine.indexOf(">") + 1, textLine.length());
                                preCap = preCap.substring(preCap.indexOf(">") + 1, preCap.length());
                                isTag = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Continuation lines are joined with no separator until the next SYNC
                            // line.
                            if (isTag)
                                preCap += textLine;
                        }
                    }
                    if (preStamp != -1 && parsedSmi != null)
                        parsedSmi.add(new SmiData(preStamp, preCap));

                    buffiedReader.close();
                    fileInputStream.close();
                } catch (IOException e) {
                    System.err.println(e);
                    // A read error skips the subtitles of this video.
                    parsedSmi = null;
                    useSmi = false;
                } finally {
                    try {
                        if (buffiedReader != null)
                            buffiedReader.close();
                        if (fileInputStream != null)
                            fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                useSmi = false;
            }
            return useSmi;
        }
    }

	/**
	 * Also clears the shown caption text, so it must run on the UI thread.
	 */
	public void clearSmiData()
	{
		parsedSmi = null;
		useSmi = false;
		countSmi = 0;
		mSubtitleText.setText("");
	}

    /**
     * Needs a VideoView MediaPlayer and parsed captions; shows the caption chosen by getSyncIndex
     * for the VideoView position, read as HTML so tags in the SMI text are turned into styled
     * text.
     */
    public void updateUiSmiData(){
        if(mVideoView.getMediaPlayer() == null || parsedSmi == null){
            return;
        }
        long timePosition = getMoviePosition();
        countSmi = getSyncIndex(timePosition);

        if (parsedSmi.size() > 0) {
            String mSyncText = Html.fromHtml(parsedSmi.get(countSmi).gettext()).toString();
            mSubtitleText.setText(mSyncText);
            mSubtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always reads the VideoView, whichever engine is active.
     */
    public long getMoviePosition(){
        return mVideoView.getCurrentPosition();
    }

    /**
     * Binary search over the parsed SMI captions for the entry whose start time is at or before
     * the given time and whose next entry starts after it. Once the midpoint reaches the last
     * entry it returns that midpoint without checking the time. If the loop ends without a match
     * it returns 0, the first caption. For example, with starts of 0, 1000, 2000 and 3000 and a
     * time of 1500, the first midpoint 2 starts after the time, and the search narrows to index
     * 1, which is returned. Callers must make sure parsedSmi is not null.
     */
    public int getSyncIndex(long time) {
        int count = parsedSmi.size();
        int position = 0;
        int first = 0;
        int last = parsedSmi.size();
        while (first <= last) {
            position = (first + last) / 2;
            if (position + 1 >= count)
                return position;
            if (parsedSmi.get(position).gettime() <= time && time < parsedSmi.get(position + 1).gettime())
                return position;
            else {
                if (time >= parsedSmi.get(position + 1).gettime())
                    first = position + 1;
                else
                    last = position - 1;
            }
        }
        return 0;
    }

    /**
     * A null caption hides the text; otherwise the caption is shown as HTML.
     */
    public void onTimedText(Caption text)
    {
        if (text == null)
        {
            mSubtitleText.setVisibility(View.INVISIBLE);
            return;
        }
        mSubtitleText.setText(Html.fromHtml(text.content));
        mSubtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Every 100 ms while the VideoView plays, shows the first caption that spans the position, and
     * captions already passed hide the text as the scan reaches them. It reschedules itself until
     * removed from subtitleDisplayHandler.
     */
    private Runnable subtitleProcessesor = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.getMediaPlayer() != null && mVideoView.isPlaying()) {
                int currentPos = mVideoView.getCurrentPosition();
                Collection<Caption> subtitles = srt.captions.values();
                for (Caption caption : subtitles) {
                    if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
                        onTimedText(caption);
                        break;
                    } else if (currentPos > caption.end.mseconds) {
                        onTimedText(null);
                    }
                }
            }
            subtitleDisplayHandler.postDelayed(this, 100);
        }
    };

    /**
     * Can be null after stopPlayback or onStop.
     */
    public ExoPlayer getExoPlayer() {
        return this.player;
    }

    /**
     * Resets the panel to its empty look and clears mCurrentAlbumArtUrl and mOldTitleName, so the
     * next state reloads art and is not skipped as a repeated title.
     */
    private void trackContentInit() {
        mIvAlbumArtBg.setImageResource(R.drawable.music_bg_gradient);
        mIvAlbumArt.setImageResource(R.drawable.ic_def_45);
        mIvAlbumArt.setBackgroundResource(R.drawable.empty_bg_gradient);
        mIvTidalTag.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        mTvDurationTime.setText("00:00");
        mTvPlayTime.setText("00:00");
        mTvThumbNm.setText("");
        mTvTrackInfo.setText("");
        mTvTrackName.setText("");
        mTvArtistName.setText("");
        mCurrentAlbumArtUrl = "";
        mOldTitleName = "";
    }

    public VideoView getVideoPlayer() {
        return mVideoView;
    }

    public boolean isExoPlayer(){
        return isExoPlayer;
    }

	
}
