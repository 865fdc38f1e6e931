/*
 * Groups three comScore label sets. The persistent and video labels stay fixed for the object's
 * life, while the ad labels can be swapped for another instance.
 */
package com.akamai.config.data.streamsense;

import com.akamai.config.data.GenericData;

/**
 * comScore StreamSense labels: persistent ones for every event, the content's and the ads'.
 */
public class StreamsenseData extends GenericData {

    private final StreamsensePersistentLabels persistentLabels = new StreamsensePersistentLabels();
    private final StreamsenseClipLabels videoLabels = new StreamsenseClipLabels();
    private StreamsenseClipLabels adLabels = new StreamsenseClipLabels();

    public StreamsensePersistentLabels getPersistentLabels() {
        return persistentLabels;
    }

    public StreamsenseClipLabels getVideoLabels() {
        return videoLabels;
    }

    public StreamsenseClipLabels getAdLabels() {
        return adLabels;
    }

    /**
     * Replaces the whole ad label set, so a reference taken earlier from getAdLabels still points
     * to the old one.
     */
    public void setAdLabels(StreamsenseClipLabels adLabels) {
        this.adLabels = adLabels;
    }
}
