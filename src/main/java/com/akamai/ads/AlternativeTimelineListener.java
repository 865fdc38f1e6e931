package com.akamai.ads;

/**
 * Maps positions between the stream timeline (ads included) and the content timeline (ads left out).
 */
public interface AlternativeTimelineListener {
    int getContentPosition(int streamPosition);

    int getStreamPosition(int contentPosition);

    /**
     * Turns a stream length into a content length, with ad time left out.
     */
    int getContentDuration(int streamDuration);
}
