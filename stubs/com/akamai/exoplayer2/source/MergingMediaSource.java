// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): sources played together (e.g. a stream and sideloaded captions).
package com.akamai.exoplayer2.source;

import java.util.Arrays;

public final class MergingMediaSource extends MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        super(null, null);
        this.sources = sources;
    }

    @Override
    public String toString() {
        return "MergingMediaSource " + Arrays.toString(sources);
    }
}
