/*
 * Reads typed FreeWheel settings out of the string values taken from the configuration.
 */
package com.akamai.config.data;

/**
 * FreeWheel settings from the configuration. Ads stay enabled unless freewheelEnabled is "false".
 */
public class FreewheelData extends GenericData {

    public int getFwNetworkId() {
        String networkId = getValue("fwNetworkId");
        // A missing id gives 0. A value that is not an integer makes parseInt throw
        // NumberFormatException.
        return networkId == null ? 0 : Integer.parseInt(networkId);
    }

    public String getFwAdsURL() {
        return getValue("fwAdsURL");
    }

    public String getFwProfile() {
        return getValue("fwProfile");
    }

    public String getFwSiteSectionId() {
        return getValue("fwSiteSectionId");
    }

    public String getFwVideoAssetId() {
        return getValue("fwVideoAssetId");
    }

    public boolean isFreewheelEnabled() {
        return !"false".equals(getValue("freewheelEnabled"));
    }
}
