package com.akamai.media.networking;

/**
 * Told when the player recovers playback on its own.
 */
public interface IAutoRecoveryCallback {
    void onAutoRecoveryTriggered();
}
