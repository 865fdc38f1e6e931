// Stand-in for the Adobe Media SDK's MediaObject: the values of a media, ad break, ad or QoS object.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaObject {
    private static final String TAG = "MediaObject";

    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setValue(String key, Object value) {
        Log.d(TAG, "setValue(" + key + ", " + value + ")");
        values.put(key, value);
    }

    @Override
    public String toString() {
        return "MediaObject" + values;
    }
}
