// Stand-in for the Yospace SDK's LogAnalyticEventListener: an analytic listener that logs each event it receives.
package com.yospace.android.hls.analytic;

import android.util.Log;

import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.android.hls.analytic.advert.Advert;
import com.yospace.android.xml.VastPayload;
import com.yospace.android.xml.VmapPayload;

public class LogAnalyticEventListener {

    private static final String TAG = "LogAnalyticEventListener";

    private boolean advertDetails;
    private boolean rawVast;

    public LogAnalyticEventListener reportAdvertDetails(boolean report) {
        advertDetails = report;
        return this;
    }

    public LogAnalyticEventListener reportRawVast(boolean report) {
        rawVast = report;
        return this;
    }

    public void onAdvertBreakStart(AdBreak adBreak) {
        Log.i(TAG, "onAdvertBreakStart " + adBreak);
    }

    public void onAdvertBreakEnd(AdBreak adBreak) {
        Log.i(TAG, "onAdvertBreakEnd " + adBreak);
    }

    public void onAdvertStart(Advert advert) {
        Log.i(TAG, "onAdvertStart " + (advertDetails ? advert : advert.getId()));
    }

    public void onAdvertEnd(Advert advert) {
        Log.i(TAG, "onAdvertEnd " + (advertDetails ? advert : advert.getId()));
    }

    public void onTimelineUpdateReceived(VmapPayload vmapPayload) {
        Log.i(TAG, "onTimelineUpdateReceived");
    }

    public void onTrackingUrlCalled(Advert advert, String event, String url) {
        Log.i(TAG, "onTrackingUrlCalled " + advert.getId() + " " + event + " " + url);
    }

    public void onVastReceived(VastPayload vastPayload) {
        Log.i(TAG, "onVastReceived" + (rawVast ? " " + vastPayload : ""));
    }
}
