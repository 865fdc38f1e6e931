/*
 * Analytics data with no mandatory keys whose tracking id is kept outside the value map.
 */
package com.akamai.config.data;

public class GoogleAnalyticsData extends GenericData {

    private String trackingId;

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
