package com.renmeren.rosedualservice.data;

/**
 * One SMI caption: its start time in ms and its text.
 */
public class SmiData {
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final long time;
    private final String text;

    public SmiData(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long gettime() {
        return time;
    }

    public String gettext() {
        return text;
    }
}
