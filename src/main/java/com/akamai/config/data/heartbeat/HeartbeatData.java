/*
 * Holds the Adobe Heartbeat configuration and two metadata maps. Video metadata lives in the
 * inherited GenericData values and is filled by putContentData and setCustomVideoMetadata. Ad
 * metadata is a separate map, created on the first putAdData or setCustomAdMetadata call.
 */
package com.akamai.config.data.heartbeat;

import com.akamai.config.data.GenericData;

import java.util.HashMap;
import java.util.Map;

/**
 * Adobe Heartbeat data: the configuration, the video metadata (the values of this data) and the ad
 * metadata, which stays null until some is set.
 */
public class HeartbeatData extends GenericData {

    private final HeartbeatConfigurationData config;
    /**
     * Stays null until an ad value is set, so getAdMetadata returns null, not an empty map, for
     * content without ads.
     */
    private Map<String, String> adMetadata;

    public HeartbeatData(HeartbeatConfigurationData config) {
        this.config = config;
    }

    public HeartbeatConfigurationData getConfig() {
        return config;
    }

    public void putContentData(String key, String value) {
        putValue(key, value);
    }

    public void setCustomVideoMetadata(Map<String, String> map) {
        addValues(map);
    }

    public Map<String, String> getVideoMetadata() {
        return getValues();
    }

    public void putAdData(String key, String value) {
        if (adMetadata == null) {
            adMetadata = new HashMap<String, String>();
        }
        adMetadata.put(key, value);
    }

    public void setCustomAdMetadata(Map<String, String> map) {
        if (adMetadata == null) {
            adMetadata = new HashMap<String, String>();
        }
        adMetadata.putAll(map);
    }

    public Map<String, String> getAdMetadata() {
        return adMetadata;
    }
}
