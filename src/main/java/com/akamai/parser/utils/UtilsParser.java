package com.akamai.parser.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers.
 */
public class UtilsParser {

    /**
     * @return the JSON object indented for reading, or the text as it is if it is not one
     */
    public static String prettyPrint(String json) {
        try {
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
