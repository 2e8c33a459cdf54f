package com.renmeren.rosedualservice.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Settings that the device's other apps write to Settings.System and this service reads.
 */
public class RoseWareSharedProvider {
    public static final String VLC_PLAYER_MODE = "vlc_player_mode";

    /**
     * Whether the device's video player is in VLC mode: 1 on, off when absent.
     */
    public static boolean getVlcPlayerMode(Context context) {
        // Only the stored value 1 counts as on. Any other number, such as 2, reads as off.
        return Settings.System.getInt(context.getContentResolver(), VLC_PLAYER_MODE, 0) == 1;
    }
}
