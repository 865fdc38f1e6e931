// Stand-in for comScore's StreamingAnalytics (StreamSense, 5.x call shapes): logs each call, sends nothing.
package com.comscore.streaming;

import android.util.Log;

import java.util.Map;

public class StreamingAnalytics {
    private static final String TAG = "StreamingAnalytics";

    private PlaybackSession playbackSession = new PlaybackSession();

    public StreamingAnalytics() {
        Log.d(TAG, "StreamingAnalytics()");
    }

    public void setLabels(Map<String, String> labels) {
        Log.d(TAG, "setLabels(" + labels + ")");
    }

    public void reset() {
        Log.d(TAG, "reset()");
        playbackSession = new PlaybackSession();
    }

    public void createPlaybackSession() {
        Log.d(TAG, "createPlaybackSession()");
        playbackSession = new PlaybackSession();
    }

    public PlaybackSession getPlaybackSession() {
        Log.d(TAG, "getPlaybackSession()");
        return playbackSession;
    }

    /**
     * Each notify call here only logs, where comScore records the playback event and sends it to
     * its servers.
     */
    public void notifyLoad() {
        Log.d(TAG, "notifyLoad()");
    }

    public void notifyPlay(long position) {
        Log.d(TAG, "notifyPlay(" + position + ")");
    }

    public void notifyPlay(Map<String, String> labels) {
        Log.d(TAG, "notifyPlay(" + labels + ")");
    }

    public void notifyPause(long position) {
        Log.d(TAG, "notifyPause(" + position + ")");
    }

    public void notifyEnd(long position) {
        Log.d(TAG, "notifyEnd(" + position + ")");
    }

    public void notifyBufferStart(long position) {
        Log.d(TAG, "notifyBufferStart(" + position + ")");
    }

    public void notifyBufferStop(long position) {
        Log.d(TAG, "notifyBufferStop(" + position + ")");
    }

    public void notifySeekStart(long position) {
        Log.d(TAG, "notifySeekStart(" + position + ")");
    }

    public void notifyError(long position, Map<String, String> labels) {
        Log.d(TAG, "notifyError(" + position + ", " + labels + ")");
    }
}
