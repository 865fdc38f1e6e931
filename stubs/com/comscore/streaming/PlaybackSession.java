// Stand-in for comScore streaming's playback session (5.x call shapes): logs the asset labels it is given.
package com.comscore.streaming;

import android.util.Log;

import java.util.Map;

public class PlaybackSession {
    private static final String TAG = "PlaybackSession";

    public void setAsset(Map<String, String> labels) {
        Log.d(TAG, "setAsset(" + labels + ")");
    }
}
