// Stand-in for the Google IMA SDK's AdEvent: what an ads or stream manager tells its listeners, with the ad concerned.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {
    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    /** Extra data comes only with LOG events, which this stand-in never raises. */
    public Map<String, String> getAdData() {
        return null;
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    public enum AdEventType {
        TAPPED, LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, AD_BREAK_STARTED, AD_BREAK_ENDED,
        COMPLETED, SKIPPED, ALL_ADS_COMPLETED, PAUSED, RESUMED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, LOG,
        AD_PROGRESS
    }
}
