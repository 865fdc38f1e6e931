// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): playback speed and pitch (a type only).
package com.akamai.exoplayer2;

public final class PlaybackParameters {
}
