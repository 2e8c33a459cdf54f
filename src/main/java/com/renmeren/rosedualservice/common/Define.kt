/*
 * Gathers app-wide keys and values: preference keys, audio input function codes, broadcast action
 * strings, intent extra keys and delays in milliseconds. It has no logic. Everything is const and
 * inlined into callers, and sender and receiver must use the same string for a broadcast or extra
 * to match.
 */
package com.renmeren.rosedualservice.common

class Define {

    companion object {

        /* PreferenceManager */
        const val IS_DUAL_SHOW = "is_dual_show"
        const val IS_HDMI_DB = "is_hdmi_db"

        // Audio input functions
        const val RX_FUNC_AP: Int = 0
        const val RX_FUNC_AUX: Int = 1
        const val RX_FUNC_OPTICAL: Int = 2
        const val RX_FUNC_HDMI_ARC: Int = 3
        const val RX_FUNC_PC_AUDIO: Int = 4
        const val RX_FUNC_AES3_EBU: Int = 5
        const val RX_FUNC_COAXIAL: Int = 130

        // BroadCast Action Value
        const val ACTION_ROSE_SERVICE = "com.renmeren.common.ACTION_ROSE_SERVICE"
        const val ACTION_ROSE_VIDEO = "com.renmeren.common.ACTION_ROSE_VIDEO"
        const val ACTION_ROSE_META_DATA_CHANGE =
            "com.renmeren.common.ACTION_ROSE_META_DATA_CHANGE"
        const val ACTION_ROSE_AUDIO_INFO =
            "com.renmeren.common.ACTION_ROSE_AUDIO_INFO"
        const val ACTION_ROSE_PLAY_TYPE_CHANGE =
            "com.renmeren.common.ACTION_ROSE_PLAY_TYPE_CHANGE"
        const val ACTION_ROSE_HDMI_SCREEN_RESTART =
            "com.renmeren.common.ACTION_ROSE_HDMI_SCREEN_RESTART"
        /**
         * The value drops the "HDMI_" that appears in the constant name, so it reads
         * "ACTION_ROSE_REQUEST_RESOLUTION_DOWNGRADE".
         */
        const val ACTION_ROSE_HDMI_REQUEST_RESOLUTION_DOWNGRADE =
            "com.renmeren.common.ACTION_ROSE_REQUEST_RESOLUTION_DOWNGRADE"
        const val ACTION_ROSE_VIDEO_SEND_DATA_RESOULTION_CHANGE =
            "com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA_RESOULTION_CHANGE"
        const val ACTION_ROSE_DUAL_WINDOW_SHOW =
            "com.renmeren.common.ACTION_ROSE_DUAL_WINDOW_SHOW"
        const val ACTION_ROSE_DUAL_DISPALY_INFO =
            "com.renmeren.common.ACTION_ROSE_DUAL_DISPALY_INFO"
        const val ACTION_ROSE_HDMI_GET_CUR_MODE =
            "com.renmeren.common.ACTION_ROSE_HDMI_GET_CUR_MODE"
        const val ACTION_ROSE_POWER_SLEEP =
            "com.renmeren.common.ACTION_ROSE_POWER_SLEEP"
        const val ACTION_ROSE_VIDEO_SEND_DATA =
            "com.renmeren.common.ACTION_ROSE_VIDEO_SEND_DATA"
        const val ACTION_DUAL_WINDOW_SEND_AUDIO_TRACK_CHANGE =
            "com.renmeren.common.ACTION_DUAL_WINDOW_SEND_AUDIO_TRACK_CHANGE"
        const val ACTION_DUAL_WINDOW_SEND_HDMI_OFF =
            "com.renmeren.common.ACTION_DUAL_WINDOW_SEND_HDMI_OFF"
        const val ACTION_DUAL_WINDOW_SEND_CLOSE =
            "com.renmeren.common.ACTION_DUAL_WINDOW_SEND_CLOSE"
        const val ACTION_DUAL_DISPLAY_SUSPEND =
            "com.renmeren.common.ACTION_DUAL_DISPLAY_SUSPEND"
        const val ACTION_DISPLAY_CURRENT_STATE_CHANGE =
            "com.renmeren.common.ACTION_DISPLAY_CURRENT_STATE_CHANGE"
        const val ACTION_DISPLAY_INFO_CHANGE =
            "com.renmeren.common.ACTION_DISPLAY_INFO_CHANGE"
        const val ACTION_SOCKET_CMD_ICON_CHANGE =
            "com.renmeren.common.ACTION_SOCKET_CMD_ICON_CHANGE"
        const val ACTION_SYMPHONY_PR_SUBTITLE_CHANGE =
            "com.renmeren.common.ACTION_SYMPHONY_PR_SUBTITLE_CHANGE"

        // BroadCast
        const val HDMIINTENT = "android.intent.action.HDMIINTENT"
        /**
         * Unlike the HDMIINTENT action above it, this action uses the com.renmeren namespace.
         */
        const val HDMIINTENT_ERROR_RECHECK = "com.renmeren.common.HDMIINTENT_ERROR_RECHECK"


        // KEY Value
        const val VALUE = "Value"
        const val BR_KEY = "BR_KEY"
        const val BR_VALUE = "BR_VALUE"


        // auto time
        const val AUTO_TIME_1_SEC: Int = 1000
        const val AUTO_TIME_2_SEC: Int = 2000
        const val AUTO_TIME_3_SEC: Int = 3000
        const val AUTO_TIME_4_SEC: Int = 4000
        const val AUTO_TIME_5_SEC: Int = 5000
        const val AUTO_TIME_6_SEC: Int = 6000


        /**
         * Toast notification broadcast
         */
        const val ACTION_SHOW_TOAST_NOTI = "com.renmeren.show.toast.noti"
    }
}
