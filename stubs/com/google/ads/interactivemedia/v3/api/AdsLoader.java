// Stand-in for the Google IMA SDK's AdsLoader: answers each ads or stream request on the main looper with a manager, or with an error when the request names no ad tag or stream; fetches nothing.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {
    private static final String TAG = AdsLoader.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        Log.d(TAG, "requestAds: " + request.getAdTagUrl());
        handler.post(() -> {
            String adTagUrl = request.getAdTagUrl();
            if (adTagUrl == null || adTagUrl.isEmpty()) {
                error("The ads request has no ad tag");
            } else {
                // Any non-empty tag gives a manager without anything being fetched, unlike IMA,
                // which loads the ad response from the tag and reports an error when that fails.
                loaded(new AdsManagerLoadedEvent(new AdsManager(request), null));
            }
        });
    }

    public void requestStream(final StreamRequest request) {
        Log.d(TAG, "requestStream: " + request);
        handler.post(() -> {
            String streamUrl = request.getStreamUrl();
            if (streamUrl == null) {
                error("The stream request names no stream: " + request);
            } else {
                loaded(new AdsManagerLoadedEvent(null, new StreamManager(request, streamUrl)));
            }
        });
    }

    /**
     * Only logs here, while IMA uses this call to know the content has ended so post-roll ads can
     * play.
     */
    public void contentComplete() {
        Log.d(TAG, "contentComplete");
    }

    private void loaded(AdsManagerLoadedEvent event) {
        for (AdsLoadedListener listener : loadedListeners) listener.onAdsManagerLoaded(event);
    }

    private void error(String message) {
        Log.d(TAG, message);
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
