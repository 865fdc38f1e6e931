package com.akamai.media;

/**
 * Receives segment information from a player view: type 1 with the segment data, type 2 with the
 * progress in the current segment.
 */
public interface ISegmentInfoListener {
    boolean onPlayerExtendedEvent(int eventType, String url, byte[] data);

    boolean onPlayerExtendedEvent(int eventType, String url, int offset);
}
