/*
 * Holds what an ad plugin reports about one ad or cue point as public fields the plugin fills in.
 * It also offers checks on the ad's position and on its place in the break, and a readable text
 * form.
 */
package com.akamai.ads;

/**
 * What an ad plugin knows about an ad or a cue point.
 */
public class AdsInfo {

    public String adId;
    public String name;
    public String type;
    /**
     * In seconds.
     */
    public int length;
    public AdPosition adPosition;
    public int adBreakTotal;
    public int positionInAdBreak;
    public double adPodMaxDuration;
    /**
     * In seconds of the stream.
     */
    public double positionInStream;

    public boolean isPreroll() {
        return adPosition == AdPosition.PREROLL;
    }

    public boolean isMidroll() {
        return adPosition == AdPosition.MIDROLL;
    }

    public boolean isPostroll() {
        return adPosition == AdPosition.POSTROLL;
    }

    /**
     * True when positionInAdBreak equals adBreakTotal. For example, 3 of 3 gives true and 2 of 3
     * gives false. A fresh object leaves both at 0, so it also reports true.
     */
    public boolean isLastInAdBreak() {
        return positionInAdBreak == adBreakTotal;
    }

    @Override
    public String toString() {
        return "AdsInfo{id=" + adId + ", name=" + name + ", type=" + type + ", length=" + length
                + ", position=" + adPosition + " " + positionInAdBreak + "/" + adBreakTotal
                + ", podMaxDuration=" + adPodMaxDuration + ", positionInStream=" + positionInStream + "}";
    }
}
