package com.cytefen.ds_quickemotes.client.wheel;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last open page, per key, so reopening the wheel starts on the page used last.
 *
 * <p>Kept in memory only, so it resets to the first page on restart.
 */
public final class WheelMemory {

    /**
     * An unknown key reads as page 0. A page is stored unchecked, so a reader must cope with a
     * value past the current page count.
     */
    private static final Map<String, Integer> LAST_PAGE = new HashMap<>();

    private WheelMemory() {}

    public static int get(String key) {
        return LAST_PAGE.getOrDefault(key, 0);
    }

    public static void set(String key, int page) {
        LAST_PAGE.put(key, page);
    }
}
