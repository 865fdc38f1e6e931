// Stand-in for the Adobe Media SDK's MediaHeartbeatConfig: the settings a MediaHeartbeat is built with.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String ovp;
    public String playerName;
    public String appVersion;
    public boolean ssl;
    public boolean debugLogging;

    @Override
    public String toString() {
        return "MediaHeartbeatConfig{trackingServer=" + trackingServer + ", channel=" + channel + ", ovp=" + ovp
                + ", playerName=" + playerName + ", appVersion=" + appVersion + ", ssl=" + ssl
                + ", debugLogging=" + debugLogging + "}";
    }
}
