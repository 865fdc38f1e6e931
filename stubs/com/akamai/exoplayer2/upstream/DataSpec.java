// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): a load request (a type only).
package com.akamai.exoplayer2.upstream;

public final class DataSpec {
}
