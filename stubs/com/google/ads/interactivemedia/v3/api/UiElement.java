// Stand-in for the Google IMA SDK's UiElement: the ad UI parts the SDK may show.
package com.google.ads.interactivemedia.v3.api;

public enum UiElement {
    /**
     * IMA also defines AD_ATTRIBUTION.
     */
    COUNTDOWN
}
