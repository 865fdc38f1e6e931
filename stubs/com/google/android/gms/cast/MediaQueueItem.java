// Stand-in for the Google Cast MediaQueueItem: one media in a receiver's queue, with its own item id.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private static int lastItemId;

    private final MediaInfo media;
    private final int itemId;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
        // Real ids come from the receiver instead.
        this.itemId = ++lastItemId;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return "MediaQueueItem{" + itemId + ", " + (media == null ? null : media.getContentId()) + "}";
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media);
        }
    }
}
