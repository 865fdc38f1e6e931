// Stand-in for the Yospace SDK's VAST video clicks of a linear creative: the click-through URL.
package com.yospace.android.hls.analytic.advert;

public class VideoClicks {

    private final String clickThroughUrl;

    public VideoClicks(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
