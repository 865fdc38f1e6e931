// Stand-in for the Google IMA SDK's AdDisplayContainer: the app's ad player and ad UI view; it knows which ads manager is using the player.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;
    AdsManager activeManager;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }
}
