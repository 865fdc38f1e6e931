// Stand-in for the Google IMA SDK's AdsRequest: the ad tag, the display container and the content progress.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.Map;

public class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;
    private ContentProgressProvider contentProgressProvider;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    /** No extra parameters are ever set here. */
    public Map<String, String> getExtraParameters() {
        return null;
    }

    /** No ad response is given or fetched here. */
    public String getAdsResponse() {
        return null;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }
}
