/*
 * Holds the string constants shared across the app: source and service identifiers, device model
 * codes and a fixed user-agent string in the companion, plus a numbered source-code table in
 * LIBRE_TYPE. It has no logic. Callers compare or pass these strings, so only the values matter,
 * not the constant names.
 */
package com.renmeren.rosedualservice.common

class Const {

    companion object {
        /**
         * Every source constant in the companion holds its own name as its value, so NONE is
         * "NONE" and ROSE_RADIO is "ROSE_RADIO". The odd spelling of NOT_INVAILED is part of the
         * value and must be matched exactly.
         */
        const val NONE = "NONE"
        const val NOT_INVAILED = "NOT_INVAILED"
        const val CD = "CD"
        const val AIRPLAY = "AIRPLAY"
        const val BT = "BT"
        const val DLNA = "DLNA"
        const val MUSIC = "MUSIC"
        const val POD = "POD"
        const val VIDEO = "VIDEO"
        const val FM_TUNER = "FM_TUNER"
        const val INOUT = "INOUT"

        // Apple music
        const val APPLE_MUSIC = "APPLE_MUSIC"

        // Spotify music
        const val SPOTIFY = "SPOTIFY"

        // Kugou music
        const val KUGOU = "KUGOU"

        // Bugs music, BUGS_MV
        const val BUGS = "BUGS"
        const val BUGS_MV = "BUGS_MV"

        // Vibe
        const val VIBE = "VIBE"

        // Tidal
        const val TIDAL = "TIDAL"
        const val TIDAL_VIDEO = "TIDAL_VIDEO"

        // Qobuz
        const val QOBUZ = "QOBUZ"
        const val QOBUZ_CONNECT = "QOBUZ_CONNECT"

        //Roon
        const val ROON = "ROON"

        //YouTube
        const val YOUTUBE = "YOUTUBE"

        // Concert Hall
        const val CONCERT_HALL = "CONCERT_HALL"
        const val CONCERT_HALL_VIDEO = "CONCERT_HALL_VIDEO"

        // Spotify remote
        const val SPOTIFY_REMOTE = "SPOTIFY_REMOTE"

        // Amazon Music
        const val AMAZON_MUSIC = "AMAZON_MUSIC"

        const val LIBRE = "LIBRE"

        // Radio
        const val RADIO = "RADIO"

        // Rose radio
        const val ROSE_RADIO = "ROSE_RADIO"

        // Symphony
        const val SYMPHONY = "SYMPHONY"

        // Symphony Premium
        const val SYMPHONY_PREMIUM = "SYMPHONY_PREMIUM"

        /**
         * The model values drop the MODEL_ prefix, and MODEL_MS5200 holds "CT5200", so code that
         * matches a model string must use these values and not the constant names.
         */
        const val MODEL_RS150 = "RS150"
        const val MODEL_RS250 = "RS250"
        const val MODEL_MS5200 = "CT5200"
        const val MODEL_RS201 = "RS201"
        const val MODEL_RS520 = "RS520"
        /**
         * Being const, this string is compiled into each caller, so callers must be rebuilt for a
         * change to take effect.
         */
        const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; rv:91.0) Gecko/20100101 Firefox/91.0"
    }

    /**
     * LIBRE_TYPE is a nested object outside the companion, reached as Const.LIBRE_TYPE.X. It holds
     * unique decimal strings from "0" to "31", so input must be compared as a String, not an Int.
     * AIRPLAY, SPOTIFY, TIDAL, ROON and QOBUZ_CONNECT reuse companion names with different values:
     * Const.AIRPLAY is "AIRPLAY" but Const.LIBRE_TYPE.AIRPLAY is "1".
     */
    object LIBRE_TYPE {
        const val NO_SOURCE: String = "0"
        const val AIRPLAY: String = "1"
        const val DMR: String = "2"
        const val DMP: String = "3"
        const val SPOTIFY: String = "4"
        const val USB: String = "5"
        const val SDCARD: String = "6"
        const val MELON: String = "7"
        const val V_TUNER: String = "8"
        const val TUNE_IN: String = "9"
        const val MIRACAST: String = "10"
        const val PLAYLIST: String = "11"
        const val DDMS_SLAVES: String = "12"
        const val AUXIN: String = "13"
        const val LINE_IN_DDMS: String = "14"
        const val LINE_IN_GENERIC: String = "15"
        const val IPOD: String = "16"
        const val DIRECT_URL: String = "17"
        const val Q_PLAY: String = "18"
        const val BLUETOOTH: String = "19"
        const val RESERVED: String = "20"
        const val DEEZER: String = "21"
        const val TIDAL: String = "22"
        const val FAVORITES: String = "23"
        const val CAST: String = "24"
        const val EXTERNAL: String = "25"
        const val RTSP: String = "26"
        const val ROON: String = "27"
        const val ALEXA: String = "28"
        const val IOT: String = "29"
        const val AIRABLE: String = "30"
        const val QOBUZ_CONNECT: String = "31"
    }
}
