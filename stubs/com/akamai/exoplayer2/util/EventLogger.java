// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the fork's public state names.
package com.akamai.exoplayer2.util;

import com.akamai.exoplayer2.ExoPlayer;

public final class EventLogger {
    public static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "IDLE";
            case ExoPlayer.STATE_BUFFERING:
                return "BUFFERING";
            case ExoPlayer.STATE_READY:
                return "READY";
            case ExoPlayer.STATE_ENDED:
                return "ENDED";
            default:
                return "?";
        }
    }
}
