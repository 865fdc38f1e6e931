/*
 * Copies every key of the freewheelData and imaData sections into the matching settings object as
 * strings. A section that is absent or not an object leaves its field null.
 */
package com.akamai.config.data;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ads part of the configuration: {"freewheelData": {"fwNetworkId": ..., "fwAdsURL": ...},
 * "imaData": {"adTagUrl": ..., "adsEnabled": ...}}.
 */
public class AdsData {

    public FreewheelData freewheelData;
    public ImaData imaData;

    public AdsData(JSONObject json) {
        JSONObject freewheel = json.optJSONObject("freewheelData");
        if (freewheel != null) {
            freewheelData = new FreewheelData();
            for (Iterator<String> keys = freewheel.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and booleans into text, so 1234 is stored as "1234" and
                // parsed back when read.
                freewheelData.addValue(key, freewheel.optString(key));
            }
        }
        JSONObject ima = json.optJSONObject("imaData");
        if (ima != null) {
            imaData = new ImaData();
            for (Iterator<String> keys = ima.keys(); keys.hasNext(); ) {
                String key = keys.next();
                imaData.addValue(key, ima.optString(key));
            }
        }
    }
}
