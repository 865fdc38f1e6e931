// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the text renderer's output.
package com.akamai.exoplayer2.text;

import java.util.List;

public interface TextRenderer {
    interface Output {
        void onCues(List<Cue> cues);
    }
}
