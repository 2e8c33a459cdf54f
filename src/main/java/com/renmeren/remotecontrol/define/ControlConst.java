package com.renmeren.remotecontrol.define;

/**
 * Constants shared with the device's other apps.
 */
public class ControlConst {

    /**
     * The play sources; each constant's name is the source tag of Const.kt.
     */
    public enum PLAY_TYPE {
        /**
         * Senders pass these names as Strings, so renaming a constant makes compare answer NONE
         * for them.
         */
        NONE, NOT_INVAILED, CD, AIRPLAY, BT, DLNA, MUSIC, POD, VIDEO, FM_TUNER, INOUT,
        APPLE_MUSIC, SPOTIFY, KUGOU, BUGS, BUGS_MV, VIBE, TIDAL, TIDAL_VIDEO, QOBUZ, QOBUZ_CONNECT,
        ROON, YOUTUBE, CONCERT_HALL, CONCERT_HALL_VIDEO, SPOTIFY_REMOTE, AMAZON_MUSIC, LIBRE,
        RADIO, ROSE_RADIO, SYMPHONY, SYMPHONY_PREMIUM;

        /**
         * The constant named playType; NONE for null or an unknown name.
         */
        public static PLAY_TYPE compare(String playType) {
            // Matching is exact and case-sensitive, so "tidal" gives NONE. Null never equals a
            // name, so it also gives NONE.
            for (PLAY_TYPE type : values()) {
                if (type.name().equals(playType)) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
