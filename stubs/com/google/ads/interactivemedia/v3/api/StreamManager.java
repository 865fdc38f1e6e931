// Stand-in for the Google IMA SDK's StreamManager: hands the stream URL to the app's VideoStreamPlayer, follows its progress through the stream's ad breaks (cue points) and maps content and stream time (the same when the stream has no breaks).
package com.google.ads.interactivemedia.v3.api;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamManager extends BaseManager {
    /** The ad breaks the ad service has for each stream, by asset key (live) or video id (VOD). */
    private static final Map<String, double[]> BREAKS = new HashMap<>();

    private final StreamRequest request;
    private final String streamUrl;
    private final List<CuePoint> cuePoints = new ArrayList<>();
    private VideoStreamPlayer player;
    private CuePoint currentBreak;
    private Ad currentAd;
    private final Runnable poll = this::poll;
    private final VideoStreamPlayer.VideoStreamPlayerCallback callback =
            userText -> Log.d(tag, "onUserTextReceived: " + userText);

    /**
     * Gives the ad service the ad breaks of a stream, as start and end times in stream seconds, in
     * pairs and in order; none means the stream has no breaks.
     */
    public static void setCuePoints(String assetKeyOrVideoId, double... startAndEndTimes) {
        BREAKS.put(assetKeyOrVideoId, startAndEndTimes);
    }

    StreamManager(StreamRequest request, String streamUrl) {
        this.request = request;
        this.streamUrl = streamUrl;
        double[] times = BREAKS.get(request.getStreamKey());
        for (int i = 0; times != null && i + 1 < times.length; i += 2) {
            cuePoints.add(new CuePoint(times[i], times[i + 1]));
        }
    }

    /**
     * The settings are only logged in this stub; the IMA SDK applies them to ad playback.
     */
    public void init(AdsRenderingSettings settings) {
        Log.d(tag, "init: " + settings + ", stream " + streamUrl + ", breaks " + cuePoints);
        player = request.getDisplayContainer().getVideoStreamPlayer();
        player.addCallback(callback);
        post(() -> player.loadUrl(streamUrl, new ArrayList<>()));
        handler.postDelayed(poll, POLL_MS);
    }

    public void destroy() {
        Log.d(tag, "destroy");
        handler.removeCallbacks(poll);
        if (player != null) player.removeCallback(callback);
        destroyed = true;
    }

    public double getContentTimeForStreamTime(double streamTime) {
        double contentTime = streamTime;
        for (CuePoint cuePoint : cuePoints) {
            if (streamTime >= cuePoint.getEndTime()) {
                contentTime -= cuePoint.getEndTime() - cuePoint.getStartTime();
            } else if (streamTime > cuePoint.getStartTime()) {
                contentTime -= streamTime - cuePoint.getStartTime();
            }
        }
        Log.d(tag, "getContentTimeForStreamTime: " + streamTime + " -> " + contentTime);
        return contentTime;
    }

    public double getStreamTimeForContentTime(double contentTime) {
        double streamTime = contentTime;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTime() < streamTime) {
                streamTime += cuePoint.getEndTime() - cuePoint.getStartTime();
            }
        }
        Log.d(tag, "getStreamTimeForContentTime: " + contentTime + " -> " + streamTime);
        return streamTime;
    }

    /** The last ad break that starts before the given stream time, or null. */
    public CuePoint getPreviousCuePointForStreamTime(double streamTime) {
        CuePoint previous = null;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTime() < streamTime) {
                previous = cuePoint;
            }
        }
        Log.d(tag, "getPreviousCuePointForStreamTime: " + streamTime + " -> " + previous);
        return previous;
    }

    /** Reads the player's position: entering an unplayed break starts it, leaving the break ends it. */
    private void poll() {
        if (destroyed) {
            return;
        }
        VideoProgressUpdate progress = player.getContentProgress();
        double time = progress == null ? -1 : progress.getCurrentTime();
        if (time >= 0 && currentBreak == null) {
            for (CuePoint cuePoint : cuePoints) {
                if (!cuePoint.played && cuePoint.getStartTime() <= time && time < cuePoint.getEndTime()) {
                    startBreak(cuePoint);
                    break;
                }
            }
        } else if (time >= 0 && (time >= currentBreak.getEndTime() || time < currentBreak.getStartTime())) {
            endBreak(time >= currentBreak.getEndTime());
        }
        handler.postDelayed(poll, POLL_MS);
    }

    private void startBreak(CuePoint cuePoint) {
        int index = cuePoints.indexOf(cuePoint);
        int podIndex = index + (cuePoints.get(0).getStartTime() > 0 ? 1 : 0);
        currentBreak = cuePoint;
        currentAd = new Ad(request.getStreamKey() + "/break" + (index + 1), null, null, podIndex,
                cuePoint.getEndTime() - cuePoint.getStartTime());
        post(() -> player.onAdBreakStarted());
        fire(AdEventType.AD_BREAK_STARTED, currentAd);
        fire(AdEventType.STARTED, currentAd);
    }

    private void endBreak(boolean played) {
        currentBreak.played = played;
        currentBreak = null;
        if (played) fire(AdEventType.COMPLETED, currentAd);
        fire(AdEventType.AD_BREAK_ENDED, currentAd);
        post(() -> player.onAdBreakEnded());
    }
}
