package com.akamai.ads;

/**
 * Where an ad plays in the content.
 */
public enum AdPosition {
    /**
     * Declared in playback order, so ordinal() grows from preroll to postroll.
     */
    PREROLL,
    MIDROLL,
    POSTROLL
}
