package com.akamai.config;

import com.akamai.media.elements.Media;

/**
 * The player's configuration, one for the process.
 */
public class Config {

    private static Config config = new Config();

    public static Config getConfig() {
        return config;
    }

    /**
     * Whether a config (a file, a JSON text or an AMPConfig) has been applied.
     */
    public boolean configLoaded = false;
    public String configURL;
    public boolean isLocalJson = false;
    public String configJsonData;
    public boolean isRemoteConfig = false;

    public Media media;
    public String feedData;
    public String feedURL;

    public JSEvaluator jsEvaluator = new JSEvaluator();

    /**
     * Resets every value by putting a fresh configuration in place of this one.
     */
    public void clearConfig() {
        config = new Config();
    }
}
