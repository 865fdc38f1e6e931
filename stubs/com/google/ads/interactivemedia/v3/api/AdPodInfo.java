// Stand-in for the Google IMA SDK's AdPodInfo: where an ad sits in its break (here one ad per break) and where the break sits.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final Ad ad;
    private final int podIndex;

    AdPodInfo(Ad ad, int podIndex) {
        this.ad = ad;
        this.podIndex = podIndex;
    }

    public int getAdPosition() {
        return 1;
    }

    public int getTotalAds() {
        return 1;
    }

    /** The break holds its one ad, so it lasts as long as that ad. */
    public double getMaxDuration() {
        return ad.duration;
    }

    /** 0 before the content, 1 and up within it. */
    public int getPodIndex() {
        // Never -1, which IMA gives a post-roll break.
        return podIndex;
    }

    @Override
    public String toString() {
        return "AdPodInfo{ad 1 of 1, pod " + podIndex + "}";
    }
}
