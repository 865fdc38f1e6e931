package com.akamai.media.elements;

/**
 * One rendition of a media: its URL and MIME type.
 */
public class Source {

    /**
     * Both fields are set once, at construction, and never change.
     */
    private final String type;
    private final String src;

    public Source(String type, String src) {
        this.type = type;
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public String getSrc() {
        return src;
    }
}
