// Stand-in for the Google Cast MediaInfo: the media a sender hands to a receiver (URL, type, metadata, tracks).
package com.google.android.gms.cast;

import java.util.List;

/**
 * MediaInfo is built with no checks: a null or empty content id is accepted here, while the
 * library's Builder throws IllegalArgumentException for it.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + contentId + ", streamType=" + streamType + ", " + contentType + ", " + metadata
                + ", tracks=" + mediaTracks + "}";
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = mediaTracks;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
