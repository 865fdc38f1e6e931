// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): a subtitle cue.
package com.akamai.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
