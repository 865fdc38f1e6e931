// Stand-in for comScore's Analytics (5.x call shapes): the app-level calls, logged; nothing is sent.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        Log.d(TAG, "getConfiguration()");
        return configuration;
    }

    /**
     * Only logs here, unlike comScore, where start begins collecting and sending measurement data.
     */
    public static void start(Context context) {
        Log.d(TAG, "start(" + context + ")");
    }

    public static void setLogLevel(int logLevel) {
        Log.d(TAG, "setLogLevel(" + logLevel + ")");
    }

    public static void notifyEnterForeground() {
        Log.d(TAG, "notifyEnterForeground()");
    }

    public static void notifyExitForeground() {
        Log.d(TAG, "notifyExitForeground()");
    }

    public static void notifyUxActive() {
        Log.d(TAG, "notifyUxActive()");
    }

    public static void notifyUxInactive() {
        Log.d(TAG, "notifyUxInactive()");
    }

    /**
     * A fixed string here, where comScore returns its library version.
     */
    public static String getVersion() {
        Log.d(TAG, "getVersion()");
        return "stand-in";
    }
}
