// Stand-in for Google Analytics v3's MapBuilder: builds the hit maps (app view, event) the tracker sends.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hits get plain keys such as hitType, category and action, unlike the library, whose hit maps use
 * the &-prefixed measurement-protocol parameters such as &t.
 */
public class MapBuilder {
    private static final String TAG = "MapBuilder";

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public static MapBuilder createAppView() {
        Log.d(TAG, "createAppView()");
        MapBuilder b = new MapBuilder();
        b.map.put("hitType", "appview");
        return b;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "createEvent(" + category + ", " + action + ", " + label + ", " + value + ")");
        MapBuilder b = new MapBuilder();
        b.map.put("hitType", "event");
        b.map.put("category", category);
        b.map.put("action", action);
        b.map.put("label", label);
        if (value != null) {
            b.map.put("value", value.toString());
        }
        return b;
    }

    public MapBuilder set(String key, String value) {
        Log.d(TAG, "set(" + key + ", " + value + ")");
        map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        Log.d(TAG, "build()");
        return new LinkedHashMap<String, String>(map);
    }
}
