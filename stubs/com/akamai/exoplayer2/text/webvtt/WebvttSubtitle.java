// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the fork's static WebVTT vertical alignment (0 bottom, 1 halfway up).
package com.akamai.exoplayer2.text.webvtt;

public final class WebvttSubtitle {
    public static float forcedVttVerticalAlignment;
}
