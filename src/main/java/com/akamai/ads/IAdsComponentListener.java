package com.akamai.ads;

/**
 * Told what an ad plugin does.
 */
public interface IAdsComponentListener {
    /**
     * AnalyticsTracker does not forward this or onAdsInitialized, so each tracker implements them
     * itself.
     */
    void onListenerRegistered();

    void onAdsInitialized();

    void onAdsLoaded(AdsCount adsCount);

    void onAdsStarted(AdsInfo adsInfo);

    void onAdsEnded();

    void onAdsPaused();

    void onAdsResumed();

    void onAdBreakStarted();

    void onAdBreakEnded();

    /**
     * @param progress 0 first quartile, 1 midpoint, 2 third quartile, 3 complete
     */
    void onAdsTrackProgress(int progress);

    void onAdsPlayheadUpdate(int seconds);

    void onAdsError(String reason);

    void onPauseContentRequested();

    void onResumeContentRequested();

    void onAdsTapped();

    void onAdEvent();
}
