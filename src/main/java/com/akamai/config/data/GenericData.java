package com.akamai.config.data;

import com.akamai.media.VideoPlayerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by key for an analytics or ads service. Some keys are mandatory: a tracker fills those
 * that are missing with its placeholder before sending.
 */
public class GenericData {

    /**
     * LinkedHashMap keeps insertion order. Putting an existing key again keeps its first place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final String[] mandatoryKeys;
    private VideoPlayerView videoPlayerView;

    /**
     * With no arguments there are no mandatory keys. The varargs array is kept as given.
     */
    public GenericData(String... mandatoryKeys) {
        this.mandatoryKeys = mandatoryKeys;
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Same as addValue; checkMissingMandatoryValues uses this name.
     */
    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public void addValues(Map<String, String> map) {
        values.putAll(map);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * @return the values themselves, not a copy: changes to the map change this data
     */
    public Map<String, String> getValues() {
        return values;
    }

    public String[] getMandatoryKeys() {
        return mandatoryKeys;
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }
}
