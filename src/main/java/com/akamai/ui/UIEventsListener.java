package com.akamai.ui;

import com.akamai.ads.AdsInfo;

import java.util.Collections;
import java.util.List;

/**
 * Told what the user did with the player's controls.
 */
public interface UIEventsListener {
    /**
     * The user let go of the scrub bar.
     */
    void onScrubbingEnded();

    /**
     * @return the ad cue points the listener knows, for the scrub bar; none by default
     */
    default List<AdsInfo> getCuePoints() {
        // Immutable and empty, so callers must not add to it.
        return Collections.emptyList();
    }
}
