/*
 * Stand-in: the Bugs account's sign-in is a service outside this app and is not rebuilt here. It
 * leaves the Authorization header value and the User-Agent in Settings.System, and this class
 * only reads them back.
 */
package com.renmeren.rosedualservice.database;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads two Settings.System keys. This class never writes them.
 */
public class BugsProvider {
    public static final String BUGS_AUTH = "bugs_auth";
    public static final String BUGS_AGENT = "bugs_agent";

    /**
     * The Authorization header value of the signed-in Bugs account; "" when absent.
     */
    public static String getBugsAuth(Context context) {
        return getString(context, BUGS_AUTH);
    }

    /**
     * The User-Agent that the Bugs sign-in left; "" when absent.
     */
    public static String getBugsAgent(Context context) {
        return getString(context, BUGS_AGENT);
    }

    private static String getString(Context context, String key) {
        String value = Settings.System.getString(context.getContentResolver(), key);
        // An absent key gives "", so callers never get null, for example when building a header.
        return value != null ? value : "";
    }
}
