/*
 * Holds one captions file's language name, language identifier, URL and MIME type. They are fixed
 * at construction and the getters return each value exactly as it was passed.
 */
package com.akamai.media.exowrapper2;

/**
 * A captions file loaded beside the stream.
 */
public class SideloadedCaptionsData {

    private final String languageName;
    private final String languageIdentifier;
    private final String url;
    private final String mimeType;

    /**
     * Nothing is checked or normalised here, so any of the four may be null or empty.
     */
    public SideloadedCaptionsData(String languageName, String languageIdentifier, String url, String mimeType) {
        this.languageName = languageName;
        this.languageIdentifier = languageIdentifier;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageIdentifier() {
        return languageIdentifier;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}
