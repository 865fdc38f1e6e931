// Stand-in for the Google Cast framework's RemoteMediaClient: what a cast device is asked to load or queue; it keeps that as the device's status and tells its listeners.
package com.google.android.gms.cast.framework.media;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private static final String TAG = RemoteMediaClient.class.getSimpleName();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private MediaQueueItem currentItem;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The request takes effect at once, and listeners run on the calling thread before it returns;
     * the library's client sends it to the receiver, reports status later and returns a
     * PendingResult.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        Log.d(TAG, "load: " + mediaInfo + ", autoplay " + autoplay + ", position " + playPosition);
        queue.clear();
        currentItem = new MediaQueueItem.Builder(mediaInfo).build();
        queue.add(currentItem);
        queueChanged();
        statusChanged();
    }

    public void queueAppendItem(MediaQueueItem item) {
        Log.d(TAG, "queueAppendItem: " + item);
        queue.add(item);
        queueChanged();
    }

    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId) {
        Log.d(TAG, "queueInsertItems: " + Arrays.toString(items) + " before " + insertBeforeItemId);
        queue.addAll(indexOf(insertBeforeItemId), Arrays.asList(items));
        queueChanged();
    }

    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId) {
        Log.d(TAG, "queueInsertAndPlayItem: " + item + " before " + insertBeforeItemId);
        queue.add(indexOf(insertBeforeItemId), item);
        currentItem = item;
        queueChanged();
        statusChanged();
    }

    /**
     * Built on each call from this stub's own queue; no receiver ever reports a status here.
     */
    public MediaStatus getMediaStatus() {
        return currentItem == null ? null : new MediaStatus(currentItem, new ArrayList<>(queue));
    }

    /** Index of the queue item with this id; the end of the queue when there is none. */
    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return queue.size();
    }

    private void queueChanged() {
        for (Listener listener : listeners) listener.onQueueStatusUpdated();
    }

    private void statusChanged() {
        for (Listener listener : listeners) listener.onStatusUpdated();
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
