package com.akamai.media.networking;

/**
 * Told when the device gets or loses its network connection.
 */
public interface IConnectionSwitchCallback {
    /**
     * NetworkSwitchingBroadcastReceiver calls this when the active network is connected.
     */
    void onConnect();

    void onDisconnect();
}
