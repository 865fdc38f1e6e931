package com.akamai.config;

import com.akamai.exoplayer2.DefaultLoadControl;

import java.util.HashMap;

/**
 * The request and buffer settings the Exo player is built with, set by the app before playback.
 */
public class RequestPreSettings {

    private static RequestPreSettings instance = new RequestPreSettings();

    private HashMap<String, String> httpHeaders = new HashMap<String, String>();
    private String userAgent;
    private boolean allowChunklessPreparation = false;
    private DefaultLoadControl defaultLoadControl;

    public static RequestPreSettings getPresettingsInstance() {
        return instance;
    }

    /**
     * Puts the defaults back.
     */
    public void flush() {
        // Swaps only the shared instance. Objects fetched earlier, this one included, keep their
        // old settings.
        instance = new RequestPreSettings();
    }

    /**
     * Returns the map itself, so changes to it change the stored headers.
     */
    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        // Stores the given map as it is, so null also replaces the empty default.
        this.httpHeaders = httpHeaders;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isAllowChunklessPreparation() {
        return allowChunklessPreparation;
    }

    public void setAllowChunklessPreparation(boolean allowChunklessPreparation) {
        this.allowChunklessPreparation = allowChunklessPreparation;
    }

    /**
     * @return the load control the app set, or null for the engine's default
     */
    public DefaultLoadControl getDefaultLoadControl() {
        return defaultLoadControl;
    }

    public void setDefaultLoadControl(DefaultLoadControl defaultLoadControl) {
        this.defaultLoadControl = defaultLoadControl;
    }
}
