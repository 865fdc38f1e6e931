package com.akamai.id3tags;

/**
 * An ID3 tag found in the stream: the text of a text frame, or the owner of a private frame.
 */
public class ID3TagData {

    /**
     * Either a text frame's value or a private frame's owner, and the two cannot be told apart
     * here.
     */
    private final String text;

    public ID3TagData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
