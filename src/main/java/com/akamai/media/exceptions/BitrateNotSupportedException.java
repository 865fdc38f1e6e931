package com.akamai.media.exceptions;

/**
 * Thrown when a bitrate is asked for that the device should not play.
 */
public class BitrateNotSupportedException extends Exception {

    /**
     * @param reason 0 for an unsupported video profile, 1 for a resolution above the screen's
     * @param bitrateIndex the index of the bitrate asked for
     */
    public BitrateNotSupportedException(String message, int reason, int bitrateIndex) {
        // Reason and index are kept only in the message: ("Too high", 1, 3) gives "Too high
        // (reason 1, bitrate index 3)".
        super(message + " (reason " + reason + ", bitrate index " + bitrateIndex + ")");
    }
}
