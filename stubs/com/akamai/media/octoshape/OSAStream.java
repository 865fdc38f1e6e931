// Stand-in for the Octoshape P2P delivery SDK's stream, which describes an Octoshape resource.
package com.akamai.media.octoshape;

import android.util.Log;

public class OSAStream {
    private static final String TAG = "OSAStream";

    public boolean isUnicast;
    public boolean isLive;
    public boolean osaSeek;
    public int offsetDVR;
    public long maxDVR;
    public int bitrate;
    public StreamPlayer sp;
    private long osaDuration;

    /**
     * @return the stream's duration in seconds
     */
    public long getOsaDuration() {
        Log.i(TAG, "getOsaDuration()");
        return osaDuration;
    }
}
