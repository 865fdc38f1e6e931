// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the window being played.
package com.akamai.exoplayer2;

public final class Timeline {
    public final long durationMs;
    public final boolean isDynamic;
    public final long windowStartTimeMs;

    public Timeline(long durationMs, boolean isDynamic, long windowStartTimeMs) {
        this.durationMs = durationMs;
        this.isDynamic = isDynamic;
        this.windowStartTimeMs = windowStartTimeMs;
    }
}
