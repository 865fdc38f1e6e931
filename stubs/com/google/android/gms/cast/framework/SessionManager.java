// Stand-in for the Google Cast framework's SessionManager: holds the current cast session; startSession/endCurrentSession are how a device gets picked and let go.
package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * startSession takes a device name and runs starting, connecting and started within one
 * synchronous call, unlike the library, where the device reports back later.
 */
public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();

    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        Log.d(TAG, "addSessionManagerListener: " + listener);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        Log.d(TAG, "removeSessionManagerListener: " + listener);
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** The user picks the device with this name: a session with it starts and connects. */
    public CastSession startSession(String deviceName) {
        Log.d(TAG, "startSession: " + deviceName);
        endCurrentSession();
        CastSession session = new CastSession(deviceName);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarting(session);
        castContext.setCastState(CastState.CONNECTING);
        session.setConnected(true);
        String sessionId = deviceName + "-" + (++sessionCount);
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarted(session, sessionId);
        castContext.setCastState(CastState.CONNECTED);
        return session;
    }

    /** The user disconnects: the current session ends; the device stays known. */
    public void endCurrentSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        Log.d(TAG, "endCurrentSession: " + session);
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnding(session);
        currentSession = null;
        session.setConnected(false);
        // The error code passed is always 0.
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnded(session, 0);
        castContext.setCastState(CastState.NOT_CONNECTED);
    }
}
