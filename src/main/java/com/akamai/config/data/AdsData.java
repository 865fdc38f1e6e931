package com.akamai.config.data;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ads part of the configuration: {"freewheelData": {"fwNetworkId": ..., "fwAdsURL": ...}}.
 */
public class AdsData {

    public FreewheelData freewheelData;

    public AdsData(JSONObject json) {
        JSONObject freewheel = json.optJSONObject("freewheelData");
        if (freewheel != null) {
            freewheelData = new FreewheelData();
            for (Iterator<String> keys = freewheel.keys(); keys.hasNext(); ) {
                String key = keys.next();
                freewheelData.addValue(key, freewheel.optString(key));
            }
        }
    }
}
