// Stand-in for the Yospace SDK's Advert.
package com.yospace.android.hls.analytic.advert;

/**
 * One advert of a break. Duration in seconds, as the callers read it (AdsInfo.length); description,
 * advertiser and survey URL are absent (null).
 */
public class Advert {

    private final String id;
    private final String adTitle;
    private final int duration;
    private final int sequence;
    private final boolean filler;
    private final LinearCreative linearCreative;

    public Advert(String id, String adTitle, int duration, int sequence, boolean filler, String clickThroughUrl) {
        this.id = id;
        this.adTitle = adTitle;
        this.duration = duration;
        this.sequence = sequence;
        this.filler = filler;
        this.linearCreative = new LinearCreative(new VideoClicks(clickThroughUrl));
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public int getDuration() {
        return duration;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isFiller() {
        return filler;
    }

    public LinearCreative getLinearCreative() {
        return linearCreative;
    }

    /**
     * This always returns null here, as do the advertiser and survey URL below; the real advert
     * gives what its VAST holds.
     */
    public String getDescription() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getSurveyUrl() {
        return null;
    }

    @Override
    public String toString() {
        return "Advert " + id + " '" + adTitle + "' " + duration + " s #" + sequence + (filler ? " filler" : "")
                + " click-through " + linearCreative.getVideoClicks().getClickThroughUrl();
    }
}
