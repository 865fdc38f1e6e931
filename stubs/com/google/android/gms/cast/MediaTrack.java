// Stand-in for the Google Cast MediaTrack: a track (e.g. subtitles) that a receiver can show with the media.
package com.google.android.gms.cast;

/**
 * Tracks are built with no checks here, while the library's Builder throws
 * IllegalArgumentException for an invalid track type.
 */
public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long id;
    private final int type;
    private int subtype;
    private String name;
    private String contentId;
    private String language;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return "MediaTrack{" + id + ", type=" + type + "/" + subtype + ", " + name + ", " + language + ", " + contentId + "}";
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
