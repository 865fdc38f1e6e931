// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the loading priority manager (a type only).
package com.akamai.exoplayer2.util;

public final class PriorityTaskManager {
}
