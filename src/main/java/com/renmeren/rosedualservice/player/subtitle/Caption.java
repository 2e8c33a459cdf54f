/*
 * Plain holder of one caption's text and its start and end Time.
 */
package com.renmeren.rosedualservice.player.subtitle;

/**
 * One timed caption.
 */
public class Caption {
    public Time start;
    public Time end;
    public String content;
}
