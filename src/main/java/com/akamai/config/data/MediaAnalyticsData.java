package com.akamai.config.data;

import java.util.Map;

/**
 * The media analytics beacon (the session's config URL) and the values sent to the session.
 */
public class MediaAnalyticsData extends GenericData {

    private String mediaAnalyticsBeacon;

    public String getMediaAnalyticsBeacon() {
        return mediaAnalyticsBeacon;
    }

    public void setMediaAnalyticsBeacon(String mediaAnalyticsBeacon) {
        this.mediaAnalyticsBeacon = mediaAnalyticsBeacon;
    }

    /**
     * Every value of this data is a dimension of the session.
     */
    public Map<String, String> getMediaAnalyticsDimensions() {
        // No separate store for dimensions: any value put on this data is read back here as a
        // dimension.
        return getValues();
    }
}
