// Stand-in for the Yospace SDK's SessionFactory (proxy mode).
package com.yospace.android.hls.analytic;

import android.util.Log;

import com.yospace.util.event.EventListener;

/**
 * Gives the player URL at once and the live session, from the session's own thread, to the listener. No
 * local proxy runs: the player URL is the stream URL.
 */
public class SessionFactory {

    private static final String TAG = "SessionFactory";

    private final String playerUrl;

    private SessionFactory(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public static SessionFactory createForLiveWithThread(EventListener<Session> listener,
                                                         Session.SessionProperties properties) {
        Log.i(TAG, "createForLiveWithThread " + properties);
        new SessionLive(properties, listener);
        return new SessionFactory(properties.url);
    }

    public String getPlayerUrl() {
        Log.i(TAG, "getPlayerUrl " + playerUrl);
        return playerUrl;
    }
}
