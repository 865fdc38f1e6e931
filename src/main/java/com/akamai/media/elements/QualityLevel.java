package com.akamai.media.elements;

/**
 * A quality level of the playing stream.
 */
public class QualityLevel {

    private final int bitrate;
    private final int width;
    private final int height;

    /**
     * @param bitrate in bits per second
     */
    public QualityLevel(int bitrate, int width, int height) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // Kbps is truncated: 2,500,999 bps at 1280x720 shows as "1280x720, 2500 kbps".
        return width + "x" + height + ", " + bitrate / 1000 + " kbps";
    }
}
