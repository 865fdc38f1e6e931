package com.akamai.id3tags;

import com.akamai.media.VideoPlayerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the ID3 tags of a player view's stream to its listeners.
 */
public class ID3TagExtractorMessageHandler {

    private final List<ID3TagEventListener> listeners = new CopyOnWriteArrayList<ID3TagEventListener>();

    public void addEventListener(ID3TagEventListener listener) {
        listeners.add(listener);
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // TODO Exo metadata listener
    }

    private void onID3Tag(String text) {
        ID3TagData id3TagData = new ID3TagData(text);
        for (ID3TagEventListener listener : listeners) {
            listener.onFoundID3TagData(id3TagData);
        }
    }
}
