package com.renmeren.rosedualservice.dualvideoscreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Track text for the stream itags of a YouTube video: container and resolution for a video itag,
 * " / " then codec and bitrate for an audio itag, so that a video and an audio text joined read
 * like the ExoPlayer's track info.
 */
public class ITag {
    /**
     * Video texts have no leading separator and audio texts begin with " / ". Example: video "137"
     * followed by audio "140" reads "MP4 1080p / AAC 128kbps". Joining them in the other order
     * reads wrong.
     */
    private static final Map<String, String> TAGS = new HashMap<>();

    static {
        TAGS.put("18", "MP4 360p");
        TAGS.put("22", "MP4 720p");
        TAGS.put("160", "MP4 144p");
        TAGS.put("133", "MP4 240p");
        TAGS.put("134", "MP4 360p");
        TAGS.put("135", "MP4 480p");
        TAGS.put("136", "MP4 720p");
        TAGS.put("137", "MP4 1080p");
        TAGS.put("298", "MP4 720p60");
        TAGS.put("299", "MP4 1080p60");
        TAGS.put("264", "MP4 1440p");
        TAGS.put("266", "MP4 2160p");
        TAGS.put("278", "WEBM 144p");
        TAGS.put("242", "WEBM 240p");
        TAGS.put("243", "WEBM 360p");
        TAGS.put("244", "WEBM 480p");
        TAGS.put("247", "WEBM 720p");
        TAGS.put("248", "WEBM 1080p");
        TAGS.put("271", "WEBM 1440p");
        TAGS.put("313", "WEBM 2160p");
        TAGS.put("302", "WEBM 720p60");
        TAGS.put("303", "WEBM 1080p60");
        TAGS.put("308", "WEBM 1440p60");
        TAGS.put("315", "WEBM 2160p60");
        TAGS.put("394", "AV1 144p");
        TAGS.put("395", "AV1 240p");
        TAGS.put("396", "AV1 360p");
        TAGS.put("397", "AV1 480p");
        TAGS.put("398", "AV1 720p");
        TAGS.put("399", "AV1 1080p");
        TAGS.put("400", "AV1 1440p");
        TAGS.put("401", "AV1 2160p");
        TAGS.put("139", " / AAC 48kbps");
        TAGS.put("140", " / AAC 128kbps");
        TAGS.put("141", " / AAC 256kbps");
        TAGS.put("171", " / VORBIS 128kbps");
        TAGS.put("249", " / OPUS 50kbps");
        TAGS.put("250", " / OPUS 70kbps");
        TAGS.put("251", " / OPUS 160kbps");
    }

    /**
     * The track text of one itag; "" for an unknown one.
     */
    public static String getInfoByTag(String itag) {
        String info = TAGS.get(itag);
        // An unknown itag, or null, gives "", so a join never shows "null". Example: "999" with
        // "140" reads " / AAC 128kbps".
        return info != null ? info : "";
    }
}
