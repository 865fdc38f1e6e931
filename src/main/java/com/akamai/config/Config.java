package com.akamai.config;

import com.akamai.config.data.GoogleAnalyticsData;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.config.data.NielsenData;
import com.akamai.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.config.data.streamsense.StreamsenseData;

/**
 * The player's configuration, one for the process.
 */
public class Config {

    private static Config config = new Config();

    public MediaAnalyticsData mediaAnalyticsData;
    public StreamsenseData streamsenseData;
    public GoogleAnalyticsData googleAnalyticsData;
    public NielsenData nielsenData;
    public HeartbeatConfigurationData heartbeatConfigurationData;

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
