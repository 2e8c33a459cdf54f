/*
 * Wraps the platform VideoView to keep hold of its MediaPlayer. The constructor installs an
 * internal prepared listener that stores the player, attaches any buffering listener and then
 * calls the listener the caller set. The reference is dropped when a new source is set or playback
 * stops, and the track methods act only while it is held.
 */
package com.renmeren.rosedualservice.dualvideoscreen;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import java.util.Map;

/**
 * The platform video view, with access to the MediaPlayer of the current video once prepared.
 */
public class VideoView extends android.widget.VideoView {
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered on super because this class's own setOnPreparedListener only stores the
        // caller's listener for this one to call.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Before preparation there is no player yet, so the listener is kept and attached in
     * onPrepared; after preparation, it is attached at once.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // Cleared first so that getMediaPlayer does not hand out the previous video's player until
        // the new one is prepared.
        mMediaPlayer = null;
        super.setVideoURI(uri, headers);
    }

    @Override
    public void stopPlayback() {
        mMediaPlayer = null;
        super.stopPlayback();
    }

    /**
     * Null before the video is prepared and after stopPlayback.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setCurrentPosition(int position) {
        seekTo(position);
    }

    public void selectTrack(int index) {
        if (mMediaPlayer != null) {
            mMediaPlayer.selectTrack(index);
        }
    }

    /**
     * Selects the first audio track of the prepared video.
     */
    public void setAudioTrack() {
        if (mMediaPlayer == null) {
            return;
        }
        // A track's array index is the index selectTrack expects; with no audio track, nothing
        // changes.
        MediaPlayer.TrackInfo[] tracks = mMediaPlayer.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                mMediaPlayer.selectTrack(i);
                return;
            }
        }
    }
}
