package com.akamai.media.hls;

/**
 * Where a seek lands: the segment and its start position in seconds.
 */
public class SeekResult {
    /**
     * These stay null and 0 until they are set.
     */
    public String SegmentUrl;
    public int Offset;
}
