// Stand-in for the Google Cast MediaStatus: what the receiver reports it is playing (state, media, position, queue).
package com.google.android.gms.cast;

import java.util.List;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;
    private final MediaQueueItem currentItem;
    private final long streamPosition;
    private final List<MediaQueueItem> queueItems;

    public MediaStatus(int playerState, MediaQueueItem currentItem, long streamPosition, List<MediaQueueItem> queueItems) {
        this.playerState = playerState;
        this.currentItem = currentItem;
        this.streamPosition = streamPosition;
        this.queueItems = queueItems;
    }

    public int getPlayerState() {
        return playerState;
    }

    public MediaInfo getMediaInfo() {
        return currentItem == null ? null : currentItem.getMedia();
    }

    public int getCurrentItemId() {
        return currentItem == null ? 0 : currentItem.getItemId();
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    @Override
    public String toString() {
        return "MediaStatus{state=" + playerState + ", current=" + currentItem + ", position=" + streamPosition
                + ", queue=" + queueItems + "}";
    }
}
