// Stand-in for the Google IMA SDK's Ad: the ad being played (its media is the ad tag URL; its duration is what the player reports).
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String adId;
    private final String title;
    private final String contentType;
    private final AdPodInfo adPodInfo;
    /**
     * 0 until the player reports a duration; IMA reads it from the ad response.
     */
    double duration;

    Ad(String adId, String title, String contentType, int podIndex, double duration) {
        this.adId = adId;
        this.title = title;
        this.contentType = contentType;
        this.adPodInfo = new AdPodInfo(this, podIndex);
        this.duration = duration;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentType() {
        return contentType;
    }

    /** No ad response, so no description. */
    public String getDescription() {
        return null;
    }

    /** No ad response, so no survey. */
    public String getSurveyUrl() {
        return null;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    public double getDuration() {
        return duration;
    }
}
