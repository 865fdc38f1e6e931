package com.akamai.media.hls;

/**
 * Takes the segments an HLS client downloads.
 */
public interface MemoryBufferProcessor {
    /**
     * @return false when the segment was refused or a bitrate switch was scheduled with it
     */
    boolean processBuffer(String url, byte[] data, int bitrate, boolean lastSegment, boolean forceDiscontinuity,
                          int segmentPosition, int segmentOffset, boolean segmentAfterSeek);

    int getBuffersInQueue();

    boolean forceBufferProcessing();

    /**
     * @param errorCode -1 when the download failed without an HTTP answer
     */
    void setLastErrorCode(int errorCode, int httpErrorCode);

    int getBandwidth();

    int getNetsessionMode();
}
