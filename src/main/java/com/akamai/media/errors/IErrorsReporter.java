package com.akamai.media.errors;

/**
 * Reports the player's errors to the app.
 */
public interface IErrorsReporter {
    /**
     * Stands for "no error". It is not an IOException, so it is never taken for a source error.
     */
    Exception NO_EXCEPTION = new Exception("No exception");

    /**
     * @return the player's last error code (VideoPlayerView.ERROR_*, or 7 plus the engine's error type)
     */
    int getLastErrorCode();

    /**
     * @return the HTTP status of the last failed request, 0 if none
     */
    int getLastHttpErrorCode();

    /**
     * @return the exception of the last error, NO_EXCEPTION if none
     */
    Exception getLastException();
}
