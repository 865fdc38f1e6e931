// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): an ID3 private frame (PRIV).
package com.akamai.exoplayer2.metadata.id3;

import com.akamai.exoplayer2.metadata.Metadata;

public class PrivFrame implements Metadata.Entry {
    public final String owner;
    public final byte[] privateData;

    public PrivFrame(String owner, byte[] privateData) {
        this.owner = owner;
        this.privateData = privateData;
    }
}
