// Stand-in for Google Analytics v3's Fields: the name of a hit's custom dimension.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Fields {
    private static final String TAG = "Fields";

    public static String customDimension(int index) {
        Log.d(TAG, "customDimension(" + index + ")");
        // Real GA v3 returns "&cd" + index.
        return "customDimension" + index;
    }
}
