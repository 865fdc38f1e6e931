package com.akamai.media.decoder;

/**
 * A downloaded segment queued for the decoding engine. The engine reads its URL, its position in
 * the stream, its bitrate index and whether it is the last segment of a VOD.
 */
public class MediaBuffer {
    public static final int MEDIA_BUFFER_TYPE_AUDIO_VIDEO = 0;

    private final String segmentUrl;
    private final int segmentPosition;
    private final boolean lastSegment;
    private final int bitrateIndex;

    /**
     * @param segmentPosition position of the segment in the stream, in seconds
     */
    public MediaBuffer(byte[] data, String segmentUrl, boolean discontinuity, boolean newBandwidth,
                       boolean lastSegment, int type, int segmentPosition, int bitrateIndex, int segmentOffset) {
        this.segmentUrl = segmentUrl;
        // Whole seconds, so a fractional position has to be rounded before it is passed in.
        this.segmentPosition = segmentPosition;
        this.lastSegment = lastSegment;
        this.bitrateIndex = bitrateIndex;
    }

    public String getSegmentUrl() {
        return segmentUrl;
    }

    public int getSegmentPosition() {
        return segmentPosition;
    }

    public boolean isLastSegment() {
        return lastSegment;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }
}
