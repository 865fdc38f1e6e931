package com.akamai.config.data;

/**
 * IMA settings from the configuration: the ad tag, and whether ads are on (unless adsEnabled is "false").
 */
public class ImaData extends GenericData {

    public String getAdTagUrl() {
        return getValue("adTagUrl");
    }

    public boolean getAdsEnabled() {
        // Exact, case-sensitive match: "False" or an absent value keeps ads on.
        return !"false".equals(getValue("adsEnabled"));
    }
}
