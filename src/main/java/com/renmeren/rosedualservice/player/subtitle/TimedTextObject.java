package com.renmeren.rosedualservice.player.subtitle;

import java.util.Map;
import java.util.TreeMap;

/**
 * A subtitle file's captions, keyed by start time in ms, in start order.
 */
public class TimedTextObject {
    /**
     * A TreeMap iterates its keys in ascending order. Two captions with the same start keep only
     * the last one put.
     */
    public Map<Integer, Caption> captions = new TreeMap<>();
}
