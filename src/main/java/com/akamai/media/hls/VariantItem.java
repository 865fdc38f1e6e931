package com.akamai.media.hls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One variant of an HLS master playlist: its bitrate, resolution and video profile. Variants sort
 * by bitrate, lowest first.
 */
public class VariantItem implements Parcelable, Comparable<VariantItem> {

    private final int bitrate;
    private final int width;
    private final int height;
    private final String videoProfile;

    /**
     * @param bitrate in bits per second
     * @param videoProfile the H.264 profile name, or "" when the playlist names none
     */
    public VariantItem(int bitrate, int width, int height, String videoProfile) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.videoProfile = videoProfile;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoProfile() {
        return videoProfile;
    }

    @Override
    public int compareTo(VariantItem other) {
        // Only the bitrate counts, so variants of equal bitrate but different size compare as
        // equal.
        return Integer.compare(bitrate, other.bitrate);
    }

    /**
     * @return the bitrate in kbps
     */
    @Override
    public String toString() {
        // Integer division drops the rest, so 1499999 bps shows as 1499.
        return String.valueOf(bitrate / 1000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read in this same order: three ints, then the string.
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(videoProfile);
    }

    public static final Parcelable.Creator<VariantItem> CREATOR = new Parcelable.Creator<VariantItem>() {
        @Override
        public VariantItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow the write order.
            return new VariantItem(source.readInt(), source.readInt(), source.readInt(), source.readString());
        }

        @Override
        public VariantItem[] newArray(int size) {
            return new VariantItem[size];
        }
    };
}
