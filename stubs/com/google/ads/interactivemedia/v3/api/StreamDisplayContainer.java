// Stand-in for the Google IMA SDK's StreamDisplayContainer: the app's stream player and ad UI view.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public class StreamDisplayContainer {
    private VideoStreamPlayer videoStreamPlayer;
    private ViewGroup adContainer;

    StreamDisplayContainer() {
    }

    public void setVideoStreamPlayer(VideoStreamPlayer videoStreamPlayer) {
        this.videoStreamPlayer = videoStreamPlayer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    VideoStreamPlayer getVideoStreamPlayer() {
        return videoStreamPlayer;
    }
}
