package com.akamai.tracker;

/**
 * Told the HTTP status of a finished request, or null when it got no answer.
 */
public interface OnTaskCompleted {
    /**
     * Every status arrives here, HTTP errors included.
     */
    void onTaskCompleted(Integer httpCode);
}
