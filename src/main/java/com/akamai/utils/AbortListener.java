package com.akamai.utils;

/**
 * Told when a player view has finished aborting its playback.
 */
public interface AbortListener {
    void abortActionCompleted();
}
