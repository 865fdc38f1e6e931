// Stand-in for the Yospace SDK's analytics Session.
package com.yospace.android.hls.analytic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.yospace.android.hls.analytic.policy.PolicyHandler;
import com.yospace.hls.player.PlayerState;
import com.yospace.util.event.Event;
import com.yospace.util.event.EventListener;
import com.yospace.util.event.EventSourceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Made for a stream URL, it answers on its own thread with its state and the URL the player is to play, logs
 * the player states it is fed and calls its analytic listeners.
 */
public abstract class Session {

    public static class SessionProperties {
        final String url;
        private int debugFlags;
        private boolean keepProxyAlive;

        public SessionProperties(String url) {
            this.url = url;
        }

        public SessionProperties addDebugFlags(int flags) {
            debugFlags |= flags;
            return this;
        }

        public SessionProperties keepProxyAlive(boolean keepAlive) {
            keepProxyAlive = keepAlive;
            return this;
        }

        @Override
        public String toString() {
            return url + " debugFlags " + debugFlags + " keepProxyAlive " + keepProxyAlive;
        }
    }

    public enum PlaybackMode {
        LIVE
    }

    public enum State {
        INITIALISED, NO_ANALYTICS, NOT_INITIALISED
    }

    final String tag = getClass().getSimpleName();
    final List<LogAnalyticEventListener> analyticListeners = new CopyOnWriteArrayList<>();
    private final SessionProperties properties;
    private final PlaybackMode playbackMode;
    private final HandlerThread thread;
    private final Handler handler;
    private volatile State state = State.NOT_INITIALISED;
    private volatile boolean shutDown;

    /** Starts the session's thread, which decides the state (a http(s) URL initialises) and tells the listener. */
    Session(PlaybackMode playbackMode, SessionProperties properties, final EventListener<Session> listener) {
        this.properties = properties;
        this.playbackMode = playbackMode;
        Log.i(tag, "create " + properties);
        thread = new HandlerThread(tag);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            String url = properties.url;
            // The state rests only on the URL's scheme, and no request is made; the real session
            // initialises by contacting its server.
            state = url != null && (url.startsWith("http://") || url.startsWith("https://"))
                    ? State.INITIALISED : State.NOT_INITIALISED;
            Log.i(tag, "state " + state + ", player URL " + url);
            listener.handle(new Event<Session>(Session.this));
        });
    }

    public State getState() {
        return state;
    }

    public String getPlayerUrl() {
        Log.i(tag, "getPlayerUrl " + properties.url);
        return properties.url;
    }

    public void setPlayerStateSource(EventSourceImpl<PlayerState> source) {
        Log.i(tag, "setPlayerStateSource");
        // Player states are only logged, and not after shutdown; no advert tracking follows from
        // them, unlike the real session.
        source.addListener(event -> {
            if (!shutDown) {
                Log.i(tag, "player state " + event.getPayload());
            }
        });
    }

    public void addAnalyticListener(LogAnalyticEventListener listener) {
        Log.i(tag, "addAnalyticListener " + listener.getClass().getSimpleName());
        analyticListeners.add(listener);
    }

    public void setPlayerPolicy(PolicyHandler policy) {
        Log.i(tag, "setPlayerPolicy " + policy.getClass().getSimpleName());
        policy.setPlaybackMode(playbackMode);
    }

    public void shutdown() {
        Log.i(tag, "shutdown");
        shutDown = true;
        thread.quitSafely();
    }

    /** Runs the task on the session's thread and returns once it has run; what it throws is thrown here. */
    final void runOnSessionThread(final Runnable task) {
        if (Looper.myLooper() == thread.getLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        boolean posted = handler.post(() -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            if (posted && !done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException(tag + " thread did not answer");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (RuntimeException) failure[0];
        }
    }
}
