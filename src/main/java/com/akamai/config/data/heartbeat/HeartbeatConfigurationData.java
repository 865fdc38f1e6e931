/*
 * Gives typed read access to Adobe settings stored as string values in GenericData. Each getter
 * looks up one fixed key and returns whatever getValue gives for it.
 */
package com.akamai.config.data.heartbeat;

import com.akamai.config.data.GenericData;

/**
 * Adobe settings by key: adobeUserId, audienceManagerDpid, audienceManagerDpuuid, trackingServer,
 * channel, ovp, playerName, appVersion and ssl ("true"/"false", unset keeps the SDK's default).
 */
public class HeartbeatConfigurationData extends GenericData {

    public String getAdobeUserId() {
        return getValue("adobeUserId");
    }

    public String getAudienceManagerDpid() {
        return getValue("audienceManagerDpid");
    }

    public String getAudienceManagerDpuuid() {
        return getValue("audienceManagerDpuuid");
    }

    public String getTrackingServer() {
        return getValue("trackingServer");
    }

    public String getChannel() {
        return getValue("channel");
    }

    public String getOvp() {
        return getValue("ovp");
    }

    public String getPlayerName() {
        return getValue("playerName");
    }

    public String getAppVersion() {
        return getValue("appVersion");
    }

    /**
     * Three outcomes: null when ssl is unset, true for "true" in any letter case, and false for
     * any other text such as "yes" or "1", as Boolean.valueOf decides.
     */
    public Boolean getSslEnabled() {
        String ssl = getValue("ssl");
        return ssl == null ? null : Boolean.valueOf(ssl);
    }
}
