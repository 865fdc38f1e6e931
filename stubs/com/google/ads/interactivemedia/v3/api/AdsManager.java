// Stand-in for the Google IMA SDK's AdsManager: plays its request's one ad (the ad tag URL as media) through the app's VideoAdPlayer and raises the ad events as the player reports play, progress and end (STARTED once the ad's duration is known).
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;

public class AdsManager extends BaseManager {
    private static final AdEventType[] QUARTILES = {
            AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE};

    private final AdsRequest request;
    private AdDisplayContainer container;
    private VideoAdPlayer player;
    private Ad ad;
    private boolean contentPaused;
    private boolean started;
    private boolean ended;
    private int quartiles;
    private final Runnable poll = this::poll;

    /** What the app's player reports; only the manager whose ad the player holds listens. */
    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!playing() || started) {
                return;
            }
            started = true;
            readProgress();
            handler.postDelayed(poll, POLL_MS);
        }

        @Override
        public void onPause() {
            if (playing() && started) fire(AdEventType.PAUSED, ad);
        }

        @Override
        public void onResume() {
            if (playing() && started) fire(AdEventType.RESUMED, ad);
        }

        @Override
        public void onEnded() {
            if (playing() && started) finish(AdEventType.COMPLETED);
        }

        @Override
        public void onError() {
            if (!playing()) {
                return;
            }
            Log.d(tag, "the player reports an error");
            ended = true;
            handler.removeCallbacks(poll);
            fireError("The ad player could not play " + request.getAdTagUrl());
        }
    };

    AdsManager(AdsRequest request) {
        this.request = request;
    }

    /** Loads the ad into the player: the request's ad tag URL is the ad's media. */
    public void init(AdsRenderingSettings settings) {
        Log.d(tag, "init: " + settings);
        String adTagUrl = request.getAdTagUrl();
        List<String> mimeTypes = settings == null ? null : settings.getMimeTypes();
        String contentType = mimeTypes == null || mimeTypes.isEmpty() ? null : mimeTypes.get(0);
        ContentProgressProvider content = request.getContentProgressProvider();
        VideoProgressUpdate progress = content == null ? null : content.getContentProgress();
        // IMA takes the pod index from the ad response. Here it is 0 when the content has not
        // started and 1 once it has.
        int podIndex = progress != null && progress.getCurrentTime() > 0 ? 1 : 0;
        ad = new Ad(adTagUrl, Uri.parse(adTagUrl).getLastPathSegment(), contentType, podIndex, 0);

        container = request.getAdDisplayContainer();
        container.activeManager = this;
        player = container.getPlayer();
        player.addCallback(callback);
        // Here the tag URL itself goes to the player as media. IMA plays a media file chosen from
        // the fetched ad response.
        player.loadAd(adTagUrl);
        fire(AdEventType.LOADED, ad);
    }

    public void start() {
        Log.d(tag, "start: " + request.getAdTagUrl());
        contentPaused = true;
        fire(AdEventType.CONTENT_PAUSE_REQUESTED, ad);
        post(() -> player.playAd());
    }

    public void skip() {
        Log.d(tag, "skip");
        if (ended) {
            return;
        }
        // Here any ad is stopped and skipped, where IMA skips only an ad that is skippable.
        player.stopAd();
        finish(AdEventType.SKIPPED);
    }

    public void pause() {
        Log.d(tag, "pause");
        player.pauseAd();
    }

    public void resume() {
        Log.d(tag, "resume");
        player.resumeAd();
    }

    public void destroy() {
        Log.d(tag, "destroy");
        handler.removeCallbacks(poll);
        if (player != null) {
            if (started && !ended) player.stopAd();
            player.removeCallback(callback);
        }
        destroyed = true;
    }

    private boolean playing() {
        return !destroyed && !ended && container.activeManager == this;
    }

    private void finish(AdEventType type) {
        ended = true;
        handler.removeCallbacks(poll);
        fire(type, ad);
        if (contentPaused) fire(AdEventType.CONTENT_RESUME_REQUESTED, ad);
        fire(AdEventType.ALL_ADS_COMPLETED, null);
    }

    private void poll() {
        if (!playing()) {
            return;
        }
        readProgress();
        handler.postDelayed(poll, POLL_MS);
    }

    /** Takes the ad's duration from the player, raising STARTED once it is known, then the quartiles it has passed. */
    private void readProgress() {
        VideoProgressUpdate progress = player.getAdProgress();
        if (progress == null || progress.getDuration() <= 0) {
            return;
        }
        if (ad.duration == 0) {
            ad.duration = progress.getDuration();
            fire(AdEventType.STARTED, ad);
        }
        float share = progress.getCurrentTime() / progress.getDuration();
        while (quartiles < QUARTILES.length && share >= (quartiles + 1) / 4f) {
            fire(QUARTILES[quartiles++], ad);
        }
    }
}
