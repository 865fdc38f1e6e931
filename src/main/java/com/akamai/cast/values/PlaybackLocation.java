package com.akamai.cast.values;

/**
 * Where media plays: on this device or on a cast receiver.
 */
public enum PlaybackLocation {
    /** Indicates that the media is playing on the local device. */
    LOCAL,

    /** Indicates that the media is playing on a remote cast device. */
    REMOTE
}
