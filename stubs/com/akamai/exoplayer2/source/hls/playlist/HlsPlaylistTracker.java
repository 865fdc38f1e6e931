// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the fork's static switch that forces WebVTT captions in HLS.
package com.akamai.exoplayer2.source.hls.playlist;

public final class HlsPlaylistTracker {
    public static boolean forceVtt;
}
