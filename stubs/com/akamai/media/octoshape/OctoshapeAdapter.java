// Stand-in for the Octoshape P2P delivery adapter, which turns a resource of delivery mode 1 into a
// stream the player can play. No Octoshape network can be reached here, so no stream is ever ready
// and playOctoURL is never called.
package com.akamai.media.octoshape;

import android.util.Log;

import com.akamai.media.VideoPlayerView;

public class OctoshapeAdapter {
    private static final String TAG = "OctoshapeAdapter";

    public interface OctoshapeActions {
        void playOctoURL();
    }

    public void initExtractor(OctoSystemBuilder builder, VideoPlayerView view, OctoshapeActions actions) {
        Log.i(TAG, "initExtractor(" + builder + ", " + view + ")");
    }

    public void shutdownOctoshapeService() {
        Log.i(TAG, "shutdownOctoshapeService()");
    }
}
