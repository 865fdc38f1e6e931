package com.akamai.media.hls;

/**
 * A variant of an HLS master playlist.
 */
public class VariantItem {
    private final int bitrate;
    private final String videoProfile;

    /**
     * @param videoProfile the H.264 profile name, or "" when the playlist names none
     */
    public VariantItem(int bitrate, String videoProfile) {
        this.bitrate = bitrate;
        this.videoProfile = videoProfile;
    }

    /**
     * @return the bitrate in bits per second
     */
    public int getBitrate() {
        return bitrate;
    }

    public String getVideoProfile() {
        return videoProfile;
    }
}
