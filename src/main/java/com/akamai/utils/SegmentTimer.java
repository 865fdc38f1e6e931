package com.akamai.utils;

import com.akamai.media.VideoPlayerView;

/**
 * Times the segment a view plays.
 */
public class SegmentTimer {
    private static final String TAG = "SegmentTimer";

    private final VideoPlayerView view;
    private String segmentUrl;
    private long startTime;

    public SegmentTimer(VideoPlayerView view) {
        this.view = view;
    }

    /**
     * Starts timing the segment, "" when none is known yet.
     */
    public void start(String segmentUrl) {
        this.segmentUrl = segmentUrl;
        startTime = System.currentTimeMillis();
        LogManager.log(TAG, "Timing segment '" + segmentUrl + "' of " + view);
    }
}
