/*
 * A serializable record of one playback setup: stream type, resource URLs, MIME and content type,
 * auth and ads values, start position, mute, pause and rotation flags. Setters store values
 * exactly as given and getters return them unchanged. No setter validates its input or checks it
 * against the other fields. Being Serializable lets the whole record go into an Intent extra, as
 * startBackgroundPlayback does, and come back out in the service.
 */
package com.akamai.uifn;

import java.io.Serializable;

/**
 * Holds all data regarding the player state
 *
 */
@SuppressWarnings("unused")
public class AMPPlaybackState implements Serializable {
    /**
     * Defines a media type without ad support
     */
    public static final int NAKED_STREAM = 0;
    /**
     * Defines an Akamai DAI live stream.
     */
    public static final int DAI_LIVE = 1;
    /**
     * Defines an Akamai DAI Vod stream
     */
    public static final int DAI_VOD = 2;
    /**
     * Defines a video with CSAI
     */
    public static final int STREAM_WITH_CSAI = 3;
    private String mimeType;
    private String[] playbackResources;
    private String auth;
    private String adsURL;
    /**
     * Meant to hold one of the four type constants above, but any int is accepted; a state whose
     * type is never set reads 0, which is NAKED_STREAM.
     */
    private int playbackType;
    private boolean isMuted;
    /**
     * Defaults to 0, so playback starts from the beginning unless a position is stored.
     */
    private int startPosition = 0;
    private boolean shouldPause = false;
    /**
     * Defaults to true, unlike the other boolean flags, which start false.
     */
    private boolean rotateOnFullscreen = true;
    private boolean isAdContentAtPosition = false;
    /**
     * Stays null until setVideoContentType is called; nothing here gives it a default.
     */
    private String videoContentType ;

    public boolean isAdContentAtPosition() {
        return isAdContentAtPosition;
    }

    public void setAdContentAtPosition(boolean adContentAtPosition) {
        this.isAdContentAtPosition = adContentAtPosition;
    }

    public boolean isRotateOnFullscreen() {
        return rotateOnFullscreen;
    }

    public void setRotateOnFullscreen(boolean rotateOnFullscreen) {
        this.rotateOnFullscreen = rotateOnFullscreen;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    public String[] getPlaybackResources() {
        // Returns the stored array itself, so writing into the returned array changes this state
        // too.
        return playbackResources;
    }

    /**
     * Saves into the AMPPlaybackState an array of resource URLs to be later set to the player.
     */
    public void setPlaybackResources(String... playbackResources) {
        // A varargs call with no arguments stores an empty array, while passing an explicit null
        // array stores null; a caller's array is kept by reference, not copied.
        this.playbackResources = playbackResources;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAdsURL() {
        return adsURL;
    }

    public void setAdsURL(String adsURL) {
        this.adsURL = adsURL;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public boolean isShouldPause() {
        return shouldPause;
    }

    public void setShouldPause(boolean shouldPause) {
        this.shouldPause = shouldPause;
    }

    public String getVideoContentType() {
        return videoContentType;
    }

    public void setVideoContentType(String videoContentType) {
        this.videoContentType = videoContentType;
    }
}
