// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the caption style a SubtitleView draws with.
package com.akamai.exoplayer2.ui;

import android.graphics.Color;
import android.graphics.Typeface;

public class CaptionStyleCompat {
    public int foregroundColor = Color.WHITE;
    public Typeface typeface;
}
