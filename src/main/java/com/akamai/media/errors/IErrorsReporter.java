package com.akamai.media.errors;

/**
 * Reports the player's errors to the app.
 */
public interface IErrorsReporter {
    /**
     * Stands for "no error". It is not an IOException, so it is never taken for a source error.
     */
    Exception NO_EXCEPTION = new Exception("No exception");
}
