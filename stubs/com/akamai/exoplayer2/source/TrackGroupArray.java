// Stand-in for the player engine's (ExoPlayer 2.7, relocated) array of track groups.
package com.akamai.exoplayer2.source;

public final class TrackGroupArray {
}
