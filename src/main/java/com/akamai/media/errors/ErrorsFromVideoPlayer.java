/*
 * Answers each error query by passing it to the current player view; while that view is null it
 * gives ERROR_SUCCESS, HTTP status 0 and NO_EXCEPTION instead.
 */
package com.akamai.media.errors;

import com.akamai.media.VideoPlayerView;

/**
 * Reports the last error of a player view; with no view yet it reports no error.
 */
public class ErrorsFromVideoPlayer implements IErrorsReporter {

    private VideoPlayerView videoPlayerView;

    public ErrorsFromVideoPlayer(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    /**
     * The view can be set or swapped after construction, since the constructor accepts null and
     * every query checks the field again.
     */
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    @Override
    public int getLastErrorCode() {
        return videoPlayerView == null ? VideoPlayerView.ERROR_SUCCESS : videoPlayerView.getLastErrorCode();
    }

    @Override
    public int getLastHttpErrorCode() {
        return videoPlayerView == null ? 0 : videoPlayerView.getLastHttpErrorCode();
    }

    @Override
    public Exception getLastException() {
        return videoPlayerView == null ? NO_EXCEPTION : videoPlayerView.getLastException();
    }
}
