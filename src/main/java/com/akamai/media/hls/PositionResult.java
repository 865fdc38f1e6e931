package com.akamai.media.hls;

/**
 * A position in the stream's DVR window, in seconds.
 */
public class PositionResult {
    /**
     * Whole seconds, so fractions of a second are lost.
     */
    private int positionInDVR;

    public void setPositionInDVR(int positionInDVR) {
        this.positionInDVR = positionInDVR;
    }

    public int getPositionInDVR() {
        return positionInDVR;
    }
}
