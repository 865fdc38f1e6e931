// Stand-in for Google Analytics v3's Tracker: logs each hit it is sent, sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send(" + hit + ") | trackingId=" + trackingId);
    }
}
