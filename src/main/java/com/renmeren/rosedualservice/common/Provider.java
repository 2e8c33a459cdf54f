package com.renmeren.rosedualservice.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The service's kept settings, in the app's default SharedPreferences.
 */
public class Provider {

    /**
     * Whether HDMI output is in use: set when video data arrives, false until then.
     */
    public static boolean getHdmiDB(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Define.IS_HDMI_DB, false);
    }

    public static void setHdmiDB(Context context, boolean isHdmi) {
        // apply writes to disk in the background, but a read in this process right after already
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Define.IS_HDMI_DB, isHdmi).apply();
    }
}
