/*
 * Registers itself as the ID3 metadata output of an Exo player view. For each metadata batch, it
 * wraps every text frame's value and private frame's owner in an ID3TagData and passes it to all
 * registered listeners, skipping other entry types.
 */
package com.akamai.id3tags;

import com.akamai.exoplayer2.metadata.Metadata;
import com.akamai.exoplayer2.metadata.MetadataRenderer;
import com.akamai.exoplayer2.metadata.id3.PrivFrame;
import com.akamai.exoplayer2.metadata.id3.TextInformationFrame;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.VideoPlayerViewExo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the ID3 tags of an Exo view's stream to its listeners: the value of each text frame and the
 * owner of each private frame.
 */
public class ID3TagExtractorMessageHandler implements MetadataRenderer.Output {

    /**
     * A copy-on-write list lets listeners be added while a dispatch loop is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ID3TagEventListener> listeners = new CopyOnWriteArrayList<ID3TagEventListener>();

    public void addEventListener(ID3TagEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Views other than VideoPlayerViewExo are ignored, so no tags ever arrive for them.
     */
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        if (videoPlayerView instanceof VideoPlayerViewExo) {
            ((VideoPlayerViewExo) videoPlayerView).setID3MetadataListener(this);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                onID3Tag(((TextInformationFrame) entry).value);
            } else if (entry instanceof PrivFrame) {
                onID3Tag(((PrivFrame) entry).owner);
            }
        }
    }

    private void onID3Tag(String text) {
        ID3TagData id3TagData = new ID3TagData(text);
        for (ID3TagEventListener listener : listeners) {
            // The boolean result is ignored, so every listener gets each tag whether or not an
            // earlier one accepted it.
            listener.onFoundID3TagData(id3TagData);
        }
    }
}
