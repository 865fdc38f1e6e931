package com.akamai.media.errors;

/**
 * The kinds of error the player reports to the app.
 */
public enum ErrorType {
    /**
     * The container could not prepare the resource: no media, no URL, or its download failed.
     */
    VIDEO_PLAYER_CONTAINER_ERROR,
    /**
     * The player could not load the stream's data.
     */
    TYPE_SOURCE
}
