// Stand-in for the Google Cast framework's CastSession: a session with one cast device, and its remote media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session here has no link to a device: connecting ends only through setConnected, and the
 * volume lives only in a field that CastContext's key handling changes.
 */
public class CastSession {
    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connecting = true;
    private boolean connected;
    double volume = 1.0;

    CastSession(String deviceName) {
        this.deviceName = deviceName;
    }

    void setConnected(boolean connected) {
        this.connecting = false;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    @Override
    public String toString() {
        return "CastSession{" + deviceName + (connected ? ", connected" : connecting ? ", connecting" : ", ended") + "}";
    }
}
