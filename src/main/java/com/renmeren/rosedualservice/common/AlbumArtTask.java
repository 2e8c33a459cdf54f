/*
 * Runs a media-store lookup off the main thread and reports the outcome through onFinishListener.
 * doInBackground queries for a track with exactly the given title and artist and builds the art
 * Uri from its album id. onPostExecute then passes that string, together with the caller's type,
 * to the listener.
 */
package com.renmeren.rosedualservice.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

/**
 * Looks a track up by title and artist in the device's media store and hands the album art's
 * content Uri, or "" when nothing matches, to the listener on the main thread.
 */
public class AlbumArtTask extends AsyncTask<Void, Void, String> {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public interface onFinishListener {
        void onImageDownloadFinish(int type, String imgUrl);
    }

    private final Context mContext;
    private final String mTitle;
    private final String mArtist;
    private final onFinishListener mListener;
    private final int mType;

    public AlbumArtTask(Context context, String id, String title, String artist, boolean isCache,
                        onFinishListener listener, int type) {
        mContext = context;
        mTitle = title;
        mArtist = artist;
        mListener = listener;
        mType = type;
    }

    /**
     * Uses the shared thread pool so that several lookups can run at once instead of queueing on
     * AsyncTask's default serial executor.
     */
    public void executeInParallel() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... params) {
        try (Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.TITLE + "=? AND " + MediaStore.Audio.Media.ARTIST + "=?",
                new String[]{mTitle, mArtist}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(0)).toString();
            }
        } catch (RuntimeException e) {
            // A failing query, such as one refused for a missing permission, ends in the "" result
            // below, the same as no match.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String imgUrl) {
        if (mListener != null) {
            mListener.onImageDownloadFinish(mType, imgUrl);
        }
    }
}
