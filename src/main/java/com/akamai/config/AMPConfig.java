package com.akamai.config;

import com.akamai.media.elements.Media;

/**
 * A configuration an app builds in code instead of a config file.
 */
public class AMPConfig {

    public Media media;
    public String feedData;
    public String feedURL;

    /**
     * Copies the values into the player's Config, which then counts as loaded.
     */
    public void assignConfigToPlayer() {
        Config config = Config.getConfig();
        config.media = media;
        config.feedData = feedData;
        config.feedURL = feedURL;
        // Fields not copied here, such as adsInfo or controlsMode, keep their current values.
        config.configLoaded = true;
    }
}
