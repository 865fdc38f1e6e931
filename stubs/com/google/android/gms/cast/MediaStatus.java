// Stand-in for the Google Cast MediaStatus: what the receiver reports it is playing (current item, queue).
package com.google.android.gms.cast;

import java.util.List;

public class MediaStatus {
    private final MediaQueueItem currentItem;
    private final List<MediaQueueItem> queueItems;

    public MediaStatus(MediaQueueItem currentItem, List<MediaQueueItem> queueItems) {
        this.currentItem = currentItem;
        this.queueItems = queueItems;
    }

    public int getCurrentItemId() {
        return currentItem == null ? 0 : currentItem.getItemId();
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }
}
