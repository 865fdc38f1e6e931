/*
 * Receives analytics callbacks for adverts and advert breaks, lets the parent logging listener
 * handle each one first, then passes start and end events on to an optional CreativeHandler and
 * writes an error-level log line. Break callbacks drop the AdBreak and call the handler with no
 * arguments, while advert callbacks pass the Advert through. Tracking URL calls are logged only
 * for the three quartile events.
 */
package com.akamai.amp_yospace;

import android.util.Log;

import com.yospace.android.hls.analytic.LogAnalyticEventListener;
import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.android.hls.analytic.advert.Advert;
import com.yospace.android.xml.VastPayload;
import com.yospace.android.xml.VmapPayload;

public class ExoAnalyticListener extends LogAnalyticEventListener {

    private static final String TAG = "ExoAnalyticListener" ;
    /**
     * May be null; every forwarding call checks it, so the listener can run for logging alone.
     */
    private CreativeHandler listener;

    public ExoAnalyticListener(CreativeHandler handlerListener){
        listener = handlerListener;
    }

    @Override
    public void onAdvertBreakEnd(AdBreak adBreak) {
        super.onAdvertBreakEnd(adBreak);
        if(listener != null)
            listener.onAdvertBreakEnd();
        Log.e(TAG,"onAdvertBreakEnd");
    }

    @Override
    public void onAdvertBreakStart(AdBreak adBreak) {
        super.onAdvertBreakStart(adBreak);
        if(listener != null)
        listener.onAdvertBreakStart();
        Log.e(TAG,"onAdvertBreakStart");
    }

    @Override
    public void onAdvertEnd(Advert advert) {
        super.onAdvertEnd(advert);
        if(listener != null)
        listener.onAdvertEnd(advert);
        Log.e(TAG,"onAdvertEnd");
    }

    @Override
    public void onAdvertStart(Advert advert) {
        super.onAdvertStart(advert);
        if(listener != null)
        listener.onAdvertStart(advert);
        Log.e(TAG,"onAdvertStart "+advert.getId());
    }

    @Override
    public void onTimelineUpdateReceived(VmapPayload vmapPayload) {
        super.onTimelineUpdateReceived(vmapPayload);
        Log.e(TAG,"onTimelineUpdateReceived");
    }

    @Override
    public void onTrackingUrlCalled(Advert advert, String event, String url) {
        super.onTrackingUrlCalled(advert, event, url);
        // Stays null for any event other than the three quartiles, which suppresses the log; for
        // example, midpoint logs the advert id followed by ":2".
        String eventSt = null ;
        if("firstQuartile".equals(event))
             eventSt = ":1";
        if("midpoint".equals(event))
             eventSt = ":2";
        if("thirdQuartile".equals(event))
             eventSt = ":3";
        if(eventSt != null)
        Log.e(TAG,"onTrackingUrlCalled "+advert.getId()+""+eventSt);

    }

    @Override
    public void onVastReceived(VastPayload vastPayload) {
        super.onVastReceived(vastPayload);
        Log.e("TEST","onVastReceived");
    }
}
