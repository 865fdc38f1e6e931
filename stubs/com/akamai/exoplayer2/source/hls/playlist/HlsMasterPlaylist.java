// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the fork's static sidecar subtitles URL for HLS master playlists.
package com.akamai.exoplayer2.source.hls.playlist;

public final class HlsMasterPlaylist {
    private static String sidecarSubtitlesUrl;

    public static void resetSidecarSubtitles() {
        sidecarSubtitlesUrl = null;
    }

    public static void setSidecarSubtitlesUrl(String url) {
        sidecarSubtitlesUrl = url;
    }

    public static String getSidecarSubtitlesUrl() {
        return sidecarSubtitlesUrl;
    }
}
