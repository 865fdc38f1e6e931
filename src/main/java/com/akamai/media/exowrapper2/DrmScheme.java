package com.akamai.media.exowrapper2;

/**
 * The DRM systems a protected stream can be played with.
 */
public enum DrmScheme {
    /**
     * MediaParser matches a key's upper-cased "scheme" against these names.
     */
    WIDEVINE,
    PLAYREADY
}
