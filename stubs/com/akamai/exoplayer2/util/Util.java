// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): utilities.
package com.akamai.exoplayer2.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
