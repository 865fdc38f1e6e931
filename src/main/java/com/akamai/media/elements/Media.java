package com.akamai.media.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * A media as a config or media JSON describes it: title, poster, duration, sources, DRM keys and
 * metadata (as JSON text).
 */
public class Media {

    private String title;
    private String poster;
    /**
     * Whole seconds, and 0 until it is set.
     */
    private int duration;
    private String src;
    private String metadata;
    /**
     * Final lists with no setters. getSource and getDrmKeys return them, and callers fill them in
     * place.
     */
    private final List<Source> sources = new ArrayList<Source>();
    private final List<DRMKey> drmKeys = new ArrayList<DRMKey>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * @return the duration in seconds
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public List<Source> getSource() {
        return sources;
    }

    public List<DRMKey> getDrmKeys() {
        return drmKeys;
    }
}
