package com.akamai.ads;

import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;

/**
 * An ad plugin: it plays ads around or inside the content and maps the stream timeline to the
 * content timeline.
 */
public interface IAdsPlugin extends AlternativeTimelineListener {
    /**
     * Listeners get the IAdsComponentListener callbacks; an AnalyticsTracker is one such listener.
     */
    void addEventsListener(IAdsComponentListener listener);

    void setVideoPlayerView(VideoPlayerView videoPlayerView);

    void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer);

    void onDestroy();

    /**
     * @return whether the plugin can prepare the content's playback itself
     */
    boolean canPreparePlayback();

    boolean getPlayButtonVisibilityOnAds();

    /**
     * @param origin 0 client-side ads, 1 server-side ads
     */
    void setAdsOrigin(int origin);

    void setAdsUrl(String adsUrl);

    void setURLSuffix(String suffix);

    /**
     * There are two ways to name the server-side stream: one asset key, or a content source id and
     * a video id.
     */
    void playWithServerAds(String assetKey);

    void playWithServerAds(String contentSourceId, String videoId);
}
