// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): an ID3 text frame (T*** and TXXX).
package com.akamai.exoplayer2.metadata.id3;

import com.akamai.exoplayer2.metadata.Metadata;

public class TextInformationFrame implements Metadata.Entry {
    public final String id;
    public final String description;
    public final String value;

    public TextInformationFrame(String id, String description, String value) {
        this.id = id;
        this.description = description;
        this.value = value;
    }
}
