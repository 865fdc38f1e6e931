package com.akamai.config;

/**
 * The player's configuration, one for the process.
 */
public class Config {

    private static Config config = new Config();

    public static Config getConfig() {
        return config;
    }

    /**
     * Resets every value by putting a fresh configuration in place of this one.
     */
    public void clearConfig() {
        config = new Config();
    }
}
