// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the track groups of a stream.
package com.akamai.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
