// Stand-in for the Yospace SDK's PlayerState: a playback state at a playhead (ms) that the player reports.
package com.yospace.hls.player;

public class PlayerState {

    private final PlaybackState state;
    private final int playhead;

    public PlayerState(PlaybackState state, int playhead, boolean flag) {
        this.state = state;
        this.playhead = playhead;
    }

    @Override
    public String toString() {
        return state + " at " + playhead + " ms";
    }
}
