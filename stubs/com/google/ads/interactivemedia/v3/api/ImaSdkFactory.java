// Stand-in for the Google IMA SDK's ImaSdkFactory: makes the loader, the requests, the display containers and settings.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    private ImaSdkFactory() {
    }

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    /**
     * The context is ignored here, where IMA's loader uses it.
     */
    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public StreamDisplayContainer createStreamDisplayContainer() {
        return new StreamDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    /**
     * The API key is dropped here, where IMA sends it with the stream request.
     */
    public StreamRequest createLiveStreamRequest(String assetKey, String apiKey, StreamDisplayContainer container) {
        return new StreamRequest(true, assetKey, null, null, container);
    }

    public StreamRequest createVodStreamRequest(String contentSourceId, String videoId, String apiKey,
                                                StreamDisplayContainer container) {
        return new StreamRequest(false, null, contentSourceId, videoId, container);
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }
}
