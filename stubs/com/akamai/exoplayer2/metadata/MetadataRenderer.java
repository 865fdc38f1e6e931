// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the metadata (ID3) renderer's output.
package com.akamai.exoplayer2.metadata;

public interface MetadataRenderer {
    interface Output {
        void onMetadata(Metadata metadata);
    }
}
