// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the selected tracks (a type only).
package com.akamai.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
