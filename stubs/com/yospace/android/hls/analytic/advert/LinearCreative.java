// Stand-in for the Yospace SDK's linear creative of an advert: its video clicks.
package com.yospace.android.hls.analytic.advert;

public class LinearCreative {

    private final VideoClicks videoClicks;

    public LinearCreative(VideoClicks videoClicks) {
        this.videoClicks = videoClicks;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
