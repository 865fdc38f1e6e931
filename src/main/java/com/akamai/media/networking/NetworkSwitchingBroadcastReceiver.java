/*
 * Turns each connectivity broadcast into one onConnect or onDisconnect call on the current
 * callback. Which call it makes depends on whether the active network reports itself connected.
 */
package com.akamai.media.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity changes and tells its callback whether the device is connected.
 */
public class NetworkSwitchingBroadcastReceiver extends BroadcastReceiver {

    private IConnectionSwitchCallback callback;

    public NetworkSwitchingBroadcastReceiver(IConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    /**
     * A new callback, or null, applies from the next broadcast on; while it is null, broadcasts
     * are ignored.
     */
    public void setCallback(IConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) {
            return;
        }
        // The intent's action is not checked, so any broadcast delivered here starts a fresh
        // check.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as disconnected. So does a network that exists but is not
        // connected yet.
        if (network != null && network.isConnected()) {
            callback.onConnect();
        } else {
            callback.onDisconnect();
        }
    }
}
