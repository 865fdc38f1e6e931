package com.akamai.media.hls;

import java.util.LinkedHashMap;

/**
 * The process's cache of downloaded segment data by URL, least recently used first.
 */
public class LRUCache extends LinkedHashMap<String, byte[]> {

    private static final LRUCache INSTANCE = new LRUCache();

    private LRUCache() {
        // With access order on, every get moves an entry to the end.
        super(16, 0.75f, true);
    }

    public static LRUCache getInstance() {
        return INSTANCE;
    }
}
