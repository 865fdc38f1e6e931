// Stand-in for the Yospace SDK's PlaybackState: the player states a session is fed.
package com.yospace.hls.player;

public enum PlaybackState {
    PLAYING, PAUSED, BUFFERING_START, BUFFERING_END, PLAYHEAD_UPDATE
}
