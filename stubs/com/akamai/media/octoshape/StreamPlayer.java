// Stand-in for the Octoshape P2P delivery SDK's stream player, which moves the play point of an
// Octoshape stream.
package com.akamai.media.octoshape;

import android.util.Log;

public class StreamPlayer {
    private static final String TAG = "StreamPlayer";

    public void requestPlayOndemandMediaTimePosition(int position) {
        Log.i(TAG, "requestPlayOndemandMediaTimePosition(" + position + ")");
    }

    public void requestPlayLiveWithLatency(long latency) {
        Log.i(TAG, "requestPlayLiveWithLatency(" + latency + ")");
    }
}
