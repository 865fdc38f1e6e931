package com.akamai.media.errors;

import com.akamai.media.VideoPlayerView;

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
    TYPE_SOURCE,
    /**
     * The player could not render the stream: unknown format or a renderer failure.
     */
    TYPE_RENDERER,
    /**
     * Any other player failure.
     */
    TYPE_UNEXPECTED;

    /**
     * @param code a player error code: VideoPlayerView.ERROR_* (0-6), or EXO2_ERROR_BASE plus the
     *             engine's error type (7 source, 8 renderer, 9 unexpected)
     */
    public static ErrorType fromPlayerCode(int code) {
        // Case labels are compile-time constants, and two with the same value would not compile,
        // so the ERROR_* codes and the EXO2_ERROR_BASE offsets must stay distinct.
        switch (code) {
            case VideoPlayerView.ERROR_NETWORK_UNAVAILABLE:
            case VideoPlayerView.ERROR_NETWORK_RESOURCE_DONT_EXIST:
            case VideoPlayerView.ERROR_NETWORK_SECURITY_ISSUE:
            case VideoPlayerView.ERROR_TS_SEGMENT_INVALID:
            // The engine's source error type is offset 0 from EXO2_ERROR_BASE, and its renderer
            // type is offset 1.
            case VideoPlayerView.EXO2_ERROR_BASE:
                return TYPE_SOURCE;
            case VideoPlayerView.ERROR_FORMAT_UNKNOWN:
            case VideoPlayerView.EXO2_ERROR_BASE + 1:
                return TYPE_RENDERER;
            // EXO2_ERROR_BASE + 2, the engine's unexpected type, lands here along with any unknown
            // code.
            default:
                return TYPE_UNEXPECTED;
        }
    }
}
