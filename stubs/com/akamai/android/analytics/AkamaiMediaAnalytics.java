// Stand-in for the media analytics beacon plugin's AkamaiMediaAnalytics: logs each call it gets, sends no beacon.
package com.akamai.android.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class AkamaiMediaAnalytics
{
    private static final String TAG = "AkamaiMediaAnalytics";

    public AkamaiMediaAnalytics(Context context, String configUrl)
    {
        Log.d(TAG, "AkamaiMediaAnalytics(" + configUrl + ")");
    }

    public void setData(String key, String value)
    {
        Log.d(TAG, "setData(" + key + ", " + value + ")");
    }

    public void setViewerId(String viewerId)
    {
        Log.d(TAG, "setViewerId(" + viewerId + ")");
    }

    public void setViewerDiagnosticsId(String viewerDiagnosticsId)
    {
        Log.d(TAG, "setViewerDiagnosticsId(" + viewerDiagnosticsId + ")");
    }

    public void enableLocationSupport()
    {
        Log.d(TAG, "enableLocationSupport()");
    }

    /** Reads the player values through the callbacks, as the plugin does for its session. */
    public void handleSessionInit(PluginCallBacks callBacks)
    {
        // Reads each callback once at init and keeps no reference, while the plugin holds the
        // callbacks for the whole session.
        Log.d(TAG, "handleSessionInit(streamURL=" + callBacks.streamURL() + ", isLive=" + callBacks.isLive()
                + ", streamLength=" + callBacks.streamLength() + ", streamHeadPosition=" + callBacks.streamHeadPosition()
                + ", viewSize=" + callBacks.viewSize() + ", videoSize=" + callBacks.videoSize()
                + ", serverIP=" + callBacks.serverIP() + ", playBackRate=" + callBacks.playBackRate()
                + ", fps=" + callBacks.getFps() + ", droppedFrames=" + callBacks.droppedFrames()
                + ", bytesLoaded=" + callBacks.bytesLoaded() + ", isPlaying=" + callBacks.isPlaying() + ")");
    }

    public void handleSessionCleanup()
    {
        Log.d(TAG, "handleSessionCleanup()");
    }

    public void handlePlaying()
    {
        Log.d(TAG, "handlePlaying()");
    }

    public void handlePause()
    {
        Log.d(TAG, "handlePause()");
    }

    public void handleResume(boolean flag)
    {
        Log.d(TAG, "handleResume(" + flag + ")");
    }

    public void handleBufferStart()
    {
        Log.d(TAG, "handleBufferStart()");
    }

    public void handleBufferEnd()
    {
        Log.d(TAG, "handleBufferEnd()");
    }

    public void handleSeekStart(float position)
    {
        Log.d(TAG, "handleSeekStart(" + position + ")");
    }

    public void handleSeekEnd(float position)
    {
        Log.d(TAG, "handleSeekEnd(" + position + ")");
    }

    public void handleBitRateSwitch(int bitrate)
    {
        Log.d(TAG, "handleBitRateSwitch(" + bitrate + ")");
    }

    public void handleFullScreen(boolean isFullScreen)
    {
        Log.d(TAG, "handleFullScreen(" + isFullScreen + ")");
    }

    public void handleVisit()
    {
        Log.d(TAG, "handleVisit()");
    }

    public void handleExitBackground()
    {
        Log.d(TAG, "handleExitBackground()");
    }

    public void handleError(String error)
    {
        Log.d(TAG, "handleError(" + error + ")");
    }

    public void handlePlayEnd(String endReason)
    {
        Log.d(TAG, "handlePlayEnd(" + endReason + ")");
    }

    public void handleAdLoaded(HashMap<?, ?> adObject)
    {
        Log.d(TAG, "handleAdLoaded(" + adObject + ")");
    }

    public void handleAdStarted(HashMap<String, String> adInfo)
    {
        Log.d(TAG, "handleAdStarted(" + adInfo + ")");
    }

    public void handleAdFirstQuartile()
    {
        Log.d(TAG, "handleAdFirstQuartile()");
    }

    public void handleAdMidPoint()
    {
        Log.d(TAG, "handleAdMidPoint()");
    }

    public void handleAdThirdQuartile()
    {
        Log.d(TAG, "handleAdThirdQuartile()");
    }

    public void handleAdComplete()
    {
        Log.d(TAG, "handleAdComplete()");
    }

    public void handleAdError()
    {
        Log.d(TAG, "handleAdError()");
    }
}
