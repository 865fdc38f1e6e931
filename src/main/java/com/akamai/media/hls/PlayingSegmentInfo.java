package com.akamai.media.hls;

/**
 * The segment in play and the offset in it. The native engine writes the fields by name.
 */
public class PlayingSegmentInfo {
    /**
     * The native engine writes these fields by name, so renaming them breaks it.
     */
    public String path;
    public int offset;
}
