// Stand-in for the Google IMA SDK's AdError: what went wrong with an ad request or its playback.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
