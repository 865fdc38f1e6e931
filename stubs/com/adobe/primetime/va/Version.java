// Stand-in for the Adobe Media SDK's (heartbeat) Version: the SDK version asked for by the tracker.
package com.adobe.primetime.va;

import android.util.Log;

public class Version {
    private static final String TAG = "Version";

    /**
     * Fixed text here, not the SDK's version.
     */
    public static String getVersion() {
        Log.d(TAG, "getVersion()");
        return "stand-in";
    }
}
