// Stand-in for the Octoshape P2P delivery adapter, which turns a resource of delivery mode 1 into a
// stream the player can play.
package com.akamai.media.octoshape;

import android.util.Log;

import com.akamai.media.VideoPlayerView;

public class OctoshapeAdapter {
    private static final String TAG = "OctoshapeAdapter";

    public interface OctoshapeActions {
        void playOctoURL();
    }

    /**
     * No P2P SDK runs here, so the resource keeps its own URL and the player is told to play it.
     */
    public void initExtractor(OctoSystemBuilder builder, VideoPlayerView view, OctoshapeActions actions) {
        Log.i(TAG, "initExtractor(" + builder + ", " + view.getStreamUrl() + ")");
        actions.playOctoURL();
    }

    public void shutdownOctoshapeService() {
        Log.i(TAG, "shutdownOctoshapeService()");
    }
}
