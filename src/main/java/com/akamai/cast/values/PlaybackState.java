package com.akamai.cast.values;

/**
 * Player states, kept apart from the playback location.
 */
public enum PlaybackState {
    /** Player is currently playing */
    PLAYING,

    /** Player is paused */
    PAUSED,

    /** Player is buffering */
    BUFFERING,

    /** Player is idle */
    IDLE
}
