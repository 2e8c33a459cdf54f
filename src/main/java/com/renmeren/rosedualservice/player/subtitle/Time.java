package com.renmeren.rosedualservice.player.subtitle;

/**
 * A subtitle time stamp in ms.
 */
public class Time {
    /**
     * Defaults to 0 ms.
     */
    public int mseconds;
}
