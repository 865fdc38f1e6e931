package com.akamai.media.errors;

/**
 * Told when the player reports an error and when playback is back to normal.
 */
public interface IErrorBeacon {
    void onErrorTriggered();

    /**
     * Counterpart of onErrorTriggered, for when playback has recovered.
     */
    void onPlaybackBackNormal();
}
