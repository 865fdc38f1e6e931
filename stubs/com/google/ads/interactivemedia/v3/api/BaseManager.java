// Part of the Google IMA SDK stand-in: what the ads and stream managers share (listeners, events raised on the main looper).
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class BaseManager {
    /** How often a manager reads its player's progress, in ms. */
    static final int POLL_MS = 250;

    final String tag = getClass().getSimpleName();
    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    boolean destroyed;

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /** Runs the task on the main looper, unless the manager is destroyed by then. */
    void post(Runnable task) {
        handler.post(() -> {
            if (!destroyed) task.run();
        });
    }

    void fire(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad);
        post(() -> {
            for (AdEvent.AdEventListener listener : eventListeners) listener.onAdEvent(event);
        });
    }

    void fireError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        post(() -> {
            for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
        });
    }
}
