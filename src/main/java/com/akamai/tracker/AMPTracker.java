/*
 * Writes each tracked event to the library log with the version given at construction and the
 * package given to setLicense. The licence text itself never reaches the log, only whether one is
 * set.
 */
package com.akamai.tracker;

import com.akamai.utils.LogManager;

/**
 * Tracks the player's usage events with the library version and the licence.
 */
public class AMPTracker {

    private static final String TAG = "AMPTracker";

    private final String version;
    private String license;
    private String packageName;

    public AMPTracker(String version) {
        this.version = version;
    }

    public void setLicense(String license, String packageName) {
        this.license = license;
        this.packageName = packageName;
    }

    /**
     * Before setLicense, the package shows as null and the licence as none. Nothing is written
     * while logging is disabled.
     */
    public void trackEvent(String event) {
        LogManager.log(TAG, "Event " + event + ", version " + version + ", package " + packageName
                + ", licence " + (license == null || license.isEmpty() ? "none" : "set"));
    }
}
