// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the track selector: it keeps the overrides it is given.
package com.akamai.exoplayer2.trackselection;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackSelector {
    private static final String TAG = "DefaultTrackSelector";

    private final Map<Integer, int[]> overrides = new HashMap<>();

    public void setMaxVideoBitrate(int maxVideoBitrate) {
        // Only logged; ExoPlayer caps the chosen video bitrate.
        Log.d(TAG, "setMaxVideoBitrate " + maxVideoBitrate);
    }

    /** trackType is a C.TRACK_TYPE_* value. */
    public void setSelectionOverride(int trackType, int groupIndex, int trackIndex) {
        Log.d(TAG, "setSelectionOverride " + trackType + ": " + groupIndex + ", " + trackIndex);
        overrides.put(trackType, new int[] {groupIndex, trackIndex});
    }

    public void clearSelectionOverride(int trackType) {
        Log.d(TAG, "clearSelectionOverride " + trackType);
        overrides.remove(trackType);
    }

    /** {groupIndex, trackIndex}, or null. */
    public int[] getSelectionOverride(int trackType) {
        return overrides.get(trackType);
    }
}
