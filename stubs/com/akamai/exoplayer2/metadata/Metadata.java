// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the metadata entries found at one time of the stream.
package com.akamai.exoplayer2.metadata;

public class Metadata {
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
