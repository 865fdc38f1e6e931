// Stand-in for the Octoshape P2P delivery SDK's system builder, which an app creates once and hands
// to the player.
package com.akamai.media.octoshape;

import android.util.Log;

public class OctoSystemBuilder {
    private static final String TAG = "OctoSystemBuilder";

    /**
     * Asks the SDK to abort the stream being played; this stand-in plays none.
     */
    public static void requestPlayAbort() {
        Log.i(TAG, "requestPlayAbort()");
    }
}
