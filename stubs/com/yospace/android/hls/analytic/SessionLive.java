// Stand-in for the Yospace SDK's SessionLive.
package com.yospace.android.hls.analytic;

import android.util.Log;

import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.util.event.EventListener;

/**
 * A live session. The live stream's advert breaks are raised on it (raiseAdvertBreak, endAdvert) and reach
 * its analytic listeners from the session's own thread.
 */
public class SessionLive extends Session {

    private static volatile SessionLive current;
    private AdBreak adBreak;
    private int advert;

    SessionLive(SessionProperties properties, EventListener<Session> listener) {
        super(PlaybackMode.LIVE, properties, listener);
        current = this;
    }

    public static void create(EventListener<Session> listener, SessionProperties properties) {
        new SessionLive(properties, listener);
    }

    /** The live session made last, until it is shut down. */
    public static SessionLive current() {
        return current;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        if (current == this) {
            current = null;
        }
    }

    /** The stream reaches an advert break: its start and its first advert's start are delivered, then this returns. */
    public void raiseAdvertBreak(final AdBreak adBreak) {
        runOnSessionThread(() -> {
            Log.i(tag, "advert break " + adBreak);
            this.adBreak = adBreak;
            advert = 0;
            for (LogAnalyticEventListener listener : analyticListeners) {
                listener.onAdvertBreakStart(adBreak);
            }
            startAdvertOrEndBreak();
        });
    }

    /** The current advert ends: its end, then the next advert's start or the break's end, are delivered. */
    public void endAdvert() {
        runOnSessionThread(() -> {
            if (adBreak == null) {
                Log.i(tag, "endAdvert outside an advert break");
                return;
            }
            for (LogAnalyticEventListener listener : analyticListeners) {
                listener.onAdvertEnd(adBreak.getAdverts().get(advert));
            }
            advert++;
            startAdvertOrEndBreak();
        });
    }

    /** Returns once the session's thread has delivered everything it was given before. */
    public void awaitCallbacks() {
        runOnSessionThread(() -> { });
    }

    private void startAdvertOrEndBreak() {
        if (advert < adBreak.getAdverts().size()) {
            for (LogAnalyticEventListener listener : analyticListeners) {
                listener.onAdvertStart(adBreak.getAdverts().get(advert));
            }
            return;
        }
        AdBreak ended = adBreak;
        adBreak = null;
        for (LogAnalyticEventListener listener : analyticListeners) {
            listener.onAdvertBreakEnd(ended);
        }
    }
}
