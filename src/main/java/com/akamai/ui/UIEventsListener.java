package com.akamai.ui;

/**
 * Told what the user did with the player's controls.
 */
public interface UIEventsListener {
    /**
     * The user let go of the scrub bar.
     */
    void onScrubbingEnded();
}
