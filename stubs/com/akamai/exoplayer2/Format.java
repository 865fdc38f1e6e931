// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the format of a track.
package com.akamai.exoplayer2;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final String language;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, float frameRate, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.language = language;
    }

    @Override
    public String toString() {
        // Differs from ExoPlayer's toString, which adds container type, frame rate and audio
        // fields.
        return id + " " + sampleMimeType + " " + bitrate + " " + width + "x" + height + " " + language;
    }
}
