// Stand-in for the Google IMA SDK's VideoProgressUpdate: a position and duration (given in ms, read in seconds).
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    public float getDuration() {
        return durationMs / 1000f;
    }

    @Override
    public String toString() {
        return this == VIDEO_TIME_NOT_READY ? "VIDEO_TIME_NOT_READY" : currentTimeMs + "/" + durationMs + " ms";
    }
}
