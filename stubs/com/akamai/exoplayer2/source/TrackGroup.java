// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): a group of formats of one track.
package com.akamai.exoplayer2.source;

import com.akamai.exoplayer2.Format;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // Zero formats allowed, unlike ExoPlayer.
        this.formats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
