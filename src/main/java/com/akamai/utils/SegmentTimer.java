package com.akamai.utils;

import android.os.Handler;
import android.os.Looper;

import com.akamai.media.VideoPlayerView;

/**
 * Reports, once a second, how many seconds the view has spent in the segment it is playing
 * (VideoPlayerView.onSegmentProgress); the count starts again when the segment changes.
 */
public class SegmentTimer {

    private static final long PERIOD_MS = 1000;

    private final VideoPlayerView view;
    /**
     * The ticks run on the main looper's thread, the same one the view's callbacks are made on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String segmentUrl;
    private int seconds;

    public SegmentTimer(VideoPlayerView view) {
        this.view = view;
    }

    /**
     * @param segmentUrl the segment being played when the timer starts
     */
    public void start(String segmentUrl) {
        this.segmentUrl = segmentUrl;
        seconds = 0;
        // Dropping any pending tick first keeps a second start from running two chains that would
        // both count.
        handler.removeCallbacks(tick);
        // The first report comes a second after start: 1 if the segment is unchanged, else 0 for
        // the new one.
        handler.postDelayed(tick, PERIOD_MS);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            String url = view.getCurrentSegmentUrl();
            // A null url never counts up; each tick reports it with 0 seconds.
            if (url != null && url.equals(segmentUrl)) {
                seconds++;
            } else {
                segmentUrl = url;
                seconds = 0;
            }
            view.onSegmentProgress(segmentUrl, seconds);
            // The tick reposts itself, so one start keeps it going every PERIOD_MS.
            handler.postDelayed(this, PERIOD_MS);
        }
    };
}
