package com.akamai.id3tags;

/**
 * The handler ignores the returned flag, so every listener receives each tag whatever the others
 * return.
 */
public interface ID3TagEventListener {
    /**
     * @return whether the listener accepted the tag
     */
    boolean onFoundID3TagData(ID3TagData id3TagData);
}
