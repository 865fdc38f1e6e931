// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the buffer sizes the player is built with.
package com.akamai.exoplayer2;

import com.akamai.exoplayer2.upstream.DefaultAllocator;
import com.akamai.exoplayer2.util.PriorityTaskManager;

public final class DefaultLoadControl {
    private final String buffers;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
            int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds,
            PriorityTaskManager priorityTaskManager) {
        // Only keeps these times as text; ExoPlayer uses every argument to govern loading.
        buffers = "buffer " + minBufferMs + "-" + maxBufferMs + " ms, start " + bufferForPlaybackMs + " ms, restart "
                + bufferForPlaybackAfterRebufferMs + " ms";
    }

    @Override
    public String toString() {
        return buffers;
    }
}
