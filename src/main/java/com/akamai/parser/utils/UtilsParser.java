package com.akamai.parser.utils;

import com.akamai.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Helpers for reading the JSON of configs, feeds and media.
 */
public class UtilsParser {

    private static final String TAG = "UtilsParser";

    /**
     * @return the object the text holds, or null when it is no JSON object
     */
    public static JSONObject getObjectFromString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            LogManager.error(TAG, "Not a JSON object: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the object under the key, or null when the parent is null or has none
     */
    public static JSONObject getObj(String key, JSONObject parent) {
        return parent == null ? null : parent.optJSONObject(key);
    }

    /**
     * @return the JSON object indented for reading, or the text as it is if it is not one
     */
    public static String prettyPrint(String json) {
        try {
            // Indents two spaces per level. A JSON array or any other text comes back unchanged.
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
