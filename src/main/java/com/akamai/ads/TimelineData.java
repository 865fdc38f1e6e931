package com.akamai.ads;

/**
 * Converts positions through the timeline listener when one is set and content data is used;
 * otherwise positions stay as they are.
 */
public class TimelineData {

    private AlternativeTimelineListener timelineListener;
    private boolean useContentData = false;

    public void setTimelineListener(AlternativeTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    public void setUseContentData(boolean useContentData) {
        this.useContentData = useContentData;
    }

    public int getTimelinePosition(int streamPosition) {
        // Both conditions are needed. With useContentData false, the default, positions pass
        // through even when a listener is set.
        if (timelineListener != null && useContentData) {
            return timelineListener.getContentPosition(streamPosition);
        }
        return streamPosition;
    }

    /**
     * The inverse of getTimelinePosition, under the same two conditions.
     */
    public int getStreamPosition(int contentPosition) {
        if (timelineListener != null && useContentData) {
            return timelineListener.getStreamPosition(contentPosition);
        }
        return contentPosition;
    }
}
