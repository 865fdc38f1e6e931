package com.akamai.config;

import com.akamai.config.data.AdsData;
import com.akamai.config.data.GoogleAnalyticsData;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.config.data.NielsenData;
import com.akamai.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.config.data.streamsense.StreamsenseData;
import com.akamai.media.elements.Media;

/**
 * The player's configuration, one for the process.
 */
public class Config {

    /**
     * Created with the class; clearConfig replaces it.
     */
    private static Config config = new Config();

    public MediaAnalyticsData mediaAnalyticsData;
    public StreamsenseData streamsenseData;
    public GoogleAnalyticsData googleAnalyticsData;
    public NielsenData nielsenData;
    public HeartbeatConfigurationData heartbeatConfigurationData;
    public AdsData adsInfo;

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
     * "none" hides the control bars.
     */
    public String controlsMode;
    /**
     * Whether the control bars show their full-screen button.
     */
    public boolean fullScreen = false;
    public boolean _autoHideControlBar = false;
    /**
     * In seconds.
     */
    public int _controlBarShowTime = 0;

    /**
     * Resets every value by putting a fresh configuration in place of this one.
     */
    public void clearConfig() {
        // Only the static reference changes. Anyone holding a Config from an earlier getConfig
        // keeps the old values, and that includes this object.
        config = new Config();
    }
}
