package com.akamai.ui;

import com.akamai.ads.AdsInfo;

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
     * @return the cue points (ads by position in the stream) the controls can mark on the scrub bar
     */
    List<AdsInfo> getCuePoints();
}
