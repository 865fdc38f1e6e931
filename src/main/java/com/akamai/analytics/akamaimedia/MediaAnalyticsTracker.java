/*
 * Forwards player and ad events to the AkamaiMediaAnalytics library and supplies it with live
 * player metrics. The library instance is held in a static field, so every tracker in the process
 * shares it. setMediaAnalyticsConfigUrl creates that instance; it is reached from init and from
 * trackSendToForeground. The track and label methods pass events to the shared instance and return
 * early while it is null. The library pulls view size, bitrate, position and similar values
 * through a lazily built PluginCallBacks that reads mVideoPlayerView, while onDestroy detaches
 * from the player, ends the session and clears the shared instance.
 */
package com.akamai.analytics.akamaimedia;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.android.analytics.AkamaiMediaAnalytics;
import com.akamai.android.analytics.EndReasonCodes;
import com.akamai.android.analytics.PluginCallBacks;
import com.akamai.config.Config;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.media.VideoPlayerView;
import com.akamai.utils.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>This is the class which helps track the player's events to Akamai Media Analytics system.</p>
 */
public class MediaAnalyticsTracker extends AnalyticsTracker<MediaAnalyticsData>
{
    private static final String LOG_TAG = "AkamaiMediaAnalyticsTracker";
    /**
     * Passed to the superclass and embedded in the default "device" and "playerId" values written
     * by putDefaultValues.
     */
    public static final String VERSION="6.111.e8";
    //Akamai Analytics related.
    private static AkamaiMediaAnalytics akamaiMediaAnalytics;
    /**
     * Built on first use by getPluginCallBacks and then reused, so every session started on this
     * tracker receives the same callback object.
     */
    private PluginCallBacks mMediaAnalyticsCallbacks = null;

    /**
     * This is intended to be used when the AMP player and the tracker are coupled.
     *
     * @param data The data the tracker needs to get it initialized successfully.
     */
    public MediaAnalyticsTracker(MediaAnalyticsData data)
    {
        // Passes no player view, yet the plugin callbacks, putDefaultValues and trackABR all read
        // mVideoPlayerView.
        super(null, data, LOG_TAG, VERSION);
    }

    /**
     * This is the explicit way of adding tracker for an already initialized player.
     *
     * @param videoPlayerView A VideoPlayerView object.
     * @param data The data the tracker needs to get it initialized successfully.
     */
    public MediaAnalyticsTracker(VideoPlayerView videoPlayerView, MediaAnalyticsData data)
    {
        super(videoPlayerView, data, LOG_TAG, VERSION);
    }

    /**
     * This method is used to set the values of the tags that are pre-defined in the Akamai Media Analytics system.
     *
     * @param tag   The name of the thing which the Akamai Media Analytics requires to improve the stat.
     * @param value Its valid value.
     */
    public void setContentLabel(String tag, String value)
    {
        // Labels set before the shared instance exists, or after onDestroy, are dropped rather
        // than queued.
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.setData(tag, value);
    }

    /**
     * This method is used to set the values of the tags that are pre-defined in the Akamai Media Analytics system.
     *
     * @param map A map or a collection of data the Akamai Analytics needs.
     */
    public void setContentLabels(Map<String, String> map)
    {
        if (akamaiMediaAnalytics == null) return;
        // Sends one setData call per entry, in the map's iteration order; the map itself must be
        // non-null.
        for (Map.Entry<String, String> e : map.entrySet())
            akamaiMediaAnalytics.setData(e.getKey(), e.getValue());
    }

    /**
     * This method is used to set the values of the tags that are pre-defined in the Akamai Media Analytics system.
     *
     * @param tag   The name of the thing which the Akamai Media Analytics requires to improve the stat.
     * @param value Its valid value.
     */
    public void setAdLabel(String tag, String value)
    {
        // Same forwarding as setContentLabel; ad labels and content labels go through the same
        // setData call.
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.setData(tag, value);
    }

    /**
     * This method is used to set the values of the tags that are pre-defined in the Akamai Media Analytics system.
     *
     * @param map A map or a collection of data the Akamai Analytics needs.
     */
    public void setAdLabels(Map<String, String> map)
    {
        if (akamaiMediaAnalytics == null) return;
        for (Map.Entry<String, String> e : map.entrySet())
            akamaiMediaAnalytics.setData(e.getKey(), e.getValue());
    }

    @Override
    protected void init()
    {
        // Reads the beacon from the tracker's own data, so data must be non-null when init runs.
        String mediaAnalyticsBeacon = data.getMediaAnalyticsBeacon();
        setMediaAnalyticsConfigUrl(mediaAnalyticsBeacon);
    }

    @Override
    protected MediaAnalyticsData loadDataFromConfig()
    {
        // May return null when the configuration carries no media analytics section.
        return Config.getConfig().mediaAnalyticsData;
    }

    @Override
    protected void cleanup()
    {
        // Ends the library session on the current shared instance; with no instance this does
        // nothing.
        if (akamaiMediaAnalytics != null)
            akamaiMediaAnalytics.handleSessionCleanup();
    }

    @Override
    public void onDestroy()
    {
        // Detaches from the player before ending the session. Clearing the static field afterwards
        // makes the forwarding methods of every tracker no-ops until setMediaAnalyticsConfigUrl
        // runs again.
        super.removeFromPlayerListeners();
        cleanup();
        akamaiMediaAnalytics = null;
    }

    @Override
    public void onListenerRegistered()
    {

    }

    @Override
    public String getExternalLibVersion()
    {
        return "UNKNOWN_VERSION";
    }

    public PluginCallBacks getPluginCallBacks()
    {
        // Lazy creation means the anonymous callbacks capture this tracker, so the library reads
        // this tracker's player view.
        if (mMediaAnalyticsCallbacks == null)
            mMediaAnalyticsCallbacks = initPluginCallBacks();
        return mMediaAnalyticsCallbacks;
    }

    private PluginCallBacks initPluginCallBacks()
    {
        return new PluginCallBacks()
        {
            @Override
            public String viewSize()
            {
                // Reports the on-screen size as "WxH", e.g. a 1280 by 720 view gives "1280x720".
                return mVideoPlayerView.getWidth() + "x" + mVideoPlayerView.getHeight();
            }

            @Override
            public String videoSize()
            {
                // Same "WxH" format, but for the decoded video's dimensions rather than the view.
                return mVideoPlayerView.getVideoWidth()+ "x" + mVideoPlayerView.getVideoHeight();
            }

            @Override
            public String streamURL()
            {
                return mVideoPlayerView.getStreamUrl();
            }

            @Override
            public float streamLength()
            {
                // The cast makes the multiplication float arithmetic, giving the same scale as
                // getCurrentPosition; a duration of 90 becomes 90000.0.
                return (float) mVideoPlayerView.getTimelineDuration() * 1000;
            }

            @Override
            public float streamHeadPosition()
            {
                // Uses the same scaled position that seek events report, so head position and seek
                // values are comparable.
                return getCurrentPosition();
            }

            @Override
            public String serverIP()
            {
                // A null or empty address is reported as "-", and no port is appended in that
                // case.
                String serverIP = mVideoPlayerView.getServerIp();
                if(serverIP == null || serverIP.isEmpty())
                    return "-";
                int serverPort = mVideoPlayerView.getServerPort();
                serverIP += ":" + serverPort;
                return serverIP;
            }

            @Override
            public float playBackRate()
            {
                // Reports the current bitrate as a float; trackABR sends the same value truncated
                // to an int.
                return mVideoPlayerView.getCurrentBitrate();
            }

            @Override
            public boolean isLive()
            {
                return mVideoPlayerView.isLive();
            }

            @Override
            public float getFps()
            {
                return mVideoPlayerView.getFPS();
            }

            @Override
            public int droppedFrames()
            {
                return 0;
            }

            @Override
            public long bytesLoaded()
            {
                return mVideoPlayerView.getBytesLoaded();
            }

            @Override
            public boolean isPlaying()
            {
                return mVideoPlayerView.isPlaying();
            }
        };
    }

    /**
     * Order matters here: the beacon is stored, any previous session is cleaned up before the
     * shared instance is replaced, and the new instance must exist before putDefaultValues and
     * putCustomDimensions call setData on it.
     */
    public void setMediaAnalyticsConfigUrl(String configUrl)
    {

        LogManager.log(LOG_TAG, "MediaAnalytics Config XML: " + configUrl);
        // The data object written to comes from getMediaAnalyticsData, so it may be the global
        // config data rather than this tracker's data.
        MediaAnalyticsData maData = getMediaAnalyticsData();
        maData.setMediaAnalyticsBeacon(configUrl);
        if (akamaiMediaAnalytics != null)
            cleanup();
        akamaiMediaAnalytics = new AkamaiMediaAnalytics(getOwner(), configUrl);
        putDefaultValues(maData);
        putCustomDimensions(maData);
    }

    private MediaAnalyticsData getMediaAnalyticsData()
    {
        // The config data is used only when it holds a beacon. Otherwise the tracker's own data is
        // used, or, when that is null, a new empty object is created on each call.
        MediaAnalyticsData configData = Config.getConfig().mediaAnalyticsData;
        if (configData == null || configData.getMediaAnalyticsBeacon() == null)
        {
            if (data == null)
                configData = new MediaAnalyticsData();
            else
                configData = data;
        }
        return configData;
    }

    private void putDefaultValues(MediaAnalyticsData maData)
    {
        // These values are only stored in maData; putCustomDimensions sends one of them to the
        // library only when its key is listed as a dimension.
        maData.putValue("device", "Akamai Android SDK " + VERSION + " player");
        maData.putValue("format", "L");//If it is live or VOD
        maData.putValue("os", "Android");
        maData.putValue("playerId", "Akamai AMP SDK Android version " + VERSION);
        // Sent directly to the library: a live stream gives "L", anything else gives "0".
        akamaiMediaAnalytics.setData("deliveryType", mVideoPlayerView.isLive() ? "L" : "0");
    }

    public void putCustomDimensions(MediaAnalyticsData mediaAnalyticsData)
    {
        if(akamaiMediaAnalytics == null) return;
        // Only keys listed in the dimensions map are sent, and each value is looked up in
        // mediaAnalyticsData, not taken from the map. For example, a listed "os" key sends the
        // "Android" value stored by putDefaultValues.
        Map<String, String> dimensions = mediaAnalyticsData.getMediaAnalyticsDimensions();
        if (dimensions == null) return;
        for (String key : dimensions.keySet())
        {
            String value = mediaAnalyticsData.getValue(key);
            akamaiMediaAnalytics.setData(key, value);
            LogManager.log(LOG_TAG, "dimension: " + key + ": " + value);
        }
    }

    public void setMediaAnalyticsViewerDiagnosticsId(String viewerId)
    {
        LogManager.log(LOG_TAG, "setMediaAnalyticsViewerDiagnosticsId: " + viewerId);
        // The id is logged even when there is no instance to receive it.
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.setViewerDiagnosticsId(viewerId);
    }

    public void setMediaAnalyticsViewerId(String viewerId)
    {
        LogManager.log(LOG_TAG, "setMediaAnalyticsViewerId: " + viewerId);
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.setViewerId(viewerId);
    }

    public void enableLocationSupport(boolean isEnabled)
    {
        LogManager.log(LOG_TAG, "enableLocationSupport: " + isEnabled);
        if(akamaiMediaAnalytics == null)
        return;
        akamaiMediaAnalytics.enableLocationSupport();
    }

    public void setMediaAnalyticsData(String key, String value)
    {
        // Only stores the value. It reaches the library on the next setMediaAnalyticsConfigUrl,
        // and only if the key is among the configured dimensions.
        MediaAnalyticsData maData = getMediaAnalyticsData();
        maData.putValue(key, value);
    }

    @Override
    public void trackInit()
    {
        LogManager.log(LOG_TAG, "trackInit");
        if(akamaiMediaAnalytics == null) return;
        // Starts the library session with this tracker's callbacks; the inherited flag records
        // that a session was started.
        akamaiMediaAnalytics.handleSessionInit(getPluginCallBacks());
        isSessionInitialized = true;
    }

    @Override
    public void trackVideoLoad()
    {
        // Loading a video starts a session exactly as trackInit does.
        trackInit();
    }

    @Override
    public void trackStartRebuffering()
    {
        LogManager.log(LOG_TAG, "trackStartRebuffering");
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleBufferStart();
    }

    @Override
    public void trackStopRebuffering()
    {
        LogManager.log(LOG_TAG, "trackStopRebuffering");
        if (akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleBufferEnd();
        // Reports the bitrate after buffering ends, so a quality change during the stall is
        // recorded.
        trackABR();
    }

    @Override
    public void trackPlayEvent()
    {
        LogManager.log(LOG_TAG, "trackPlayEvent");
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handlePlaying();
        // Reports the bitrate as playback starts, so the session has an initial bitrate value.
        trackABR();
    }

    @Override
    public void trackStopPlaying()
    {
        LogManager.log(LOG_TAG, "trackStopPlaying");
        // Stopping is reported as a normal play end through trackFinish.
        trackFinish();
    }

    @Override
    public void trackPauseEvent()
    {
        LogManager.log(LOG_TAG, "trackPauseEvent");
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handlePause();
    }

    @Override
    public void trackResumeEvent()
    {
        LogManager.log(LOG_TAG, "trackResumeEvent");
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleResume(false);
    }

    @Override
    public void trackSendToBackground()
    {
        LogManager.log(LOG_TAG, "trackSendToBackground");
        if(akamaiMediaAnalytics == null) return;
        // Entering the background is reported via handleVisit on the current instance.
        akamaiMediaAnalytics.handleVisit();
    }

    @Override
    public void trackSendToForeground()
    {
        LogManager.log(LOG_TAG, "trackSendToForeground");
        if(akamaiMediaAnalytics == null) return;
        // Returns early when there is no instance, so a tracker after onDestroy is not revived
        // here.
        if(data == null) return;
        String beacon = data.getMediaAnalyticsBeacon();
        // Rebuilds the shared instance from the beacon, cleaning up the old session first, so
        // handleExitBackground below goes to the new instance.
        setMediaAnalyticsConfigUrl(beacon);
        akamaiMediaAnalytics.handleExitBackground();
    }

    @Override
    public void trackSeekStarted()
    {
        LogManager.log(LOG_TAG, "trackSeekStarted");
        if (akamaiMediaAnalytics == null)
            return;
        // Seek start and end carry the scaled timeline position from getCurrentPosition.
        akamaiMediaAnalytics.handleSeekStart(getCurrentPosition());
    }

    @Override
    public void trackSeekComplete()
    {
        LogManager.log(LOG_TAG, "trackSeekComplete");
        if (akamaiMediaAnalytics == null)
            return;
        akamaiMediaAnalytics.handleSeekEnd(getCurrentPosition());
    }

    @Override
    public void trackError(String errorMessage)
    {
        LogManager.error(LOG_TAG, "trackError: " + errorMessage);
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleError(errorMessage);
        // Clears the inherited session flag after the error is reported; no play-end call is made
        // here.
        isSessionInitialized = false;
    }


    @Override
    public void trackPauseContentRequested()
    {

    }

    @Override
    public void trackResumeContentRequested()
    {

    }

    @Override
    public void trackFinish()
    {
        LogManager.log(LOG_TAG, "trackFinish");
        if(akamaiMediaAnalytics == null)
        return;
        // Every finish is reported with the Play_End_Detected reason code.
        akamaiMediaAnalytics.handlePlayEnd(EndReasonCodes.Play_End_Detected.toString());
    }

    @Override
    public void trackABR()
    {
        LogManager.log(LOG_TAG, "trackABR");
        if (akamaiMediaAnalytics == null)
            return;
        // The cast drops any fractional part, e.g. 2500000.7 becomes 2500000.
        akamaiMediaAnalytics.handleBitRateSwitch((int)mVideoPlayerView.getCurrentBitrate());
    }

    @Override
    public void trackFullScreen()
    {
        LogManager.log(LOG_TAG, "trackFullScreen");
        if(akamaiMediaAnalytics == null)
        return;
        akamaiMediaAnalytics.handleFullScreen(mVideoPlayerView.isFullScreen());
    }

    @Override
    public void trackAdsError(String reason)
    {
        LogManager.error(LOG_TAG, "trackAdsError: " + reason);
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleAdError();
    }

    @Override
    public void onAdsInitialized()
    {
        LogManager.log(LOG_TAG, "onAdsInitialized()");
    }

    @Override
    public void onAdsLoaded(AdsCount adsCount)
    {
        LogManager.log(LOG_TAG, "onAdsLoaded() " + adsCount);
        // Only adds logging; the loaded count is handled by the superclass.
        super.onAdsLoaded(adsCount);
    }

    @Override
    public void trackAdsLoaded(AdsCount adsCount)
    {
        LogManager.log(LOG_TAG, "trackAdsLoaded " + adsCount);
        if(akamaiMediaAnalytics ==null) return;
        // An empty map is sent, so the library gets no ad details; adsCount appears only in the
        // log.
        HashMap adObject = new HashMap();
        akamaiMediaAnalytics.handleAdLoaded(adObject);
    }

    @Override
    public void trackAdsStarted(AdsInfo ad)
    {
        LogManager.log(LOG_TAG, "trackAdsStarted: " + ad);
        if(akamaiMediaAnalytics == null) return;
        // ad must be non-null; only its id, name and type are passed to the library.
        HashMap<String,String> adInfo = new HashMap<String, String>();
        adInfo.put("adId", ad.adId);
        adInfo.put("adName", ad.name);
        adInfo.put("adType", ad.type);
        akamaiMediaAnalytics.handleAdStarted(adInfo);
    }

    @Override
    public void trackAdsPaused()
    {

    }

    @Override
    public void trackAdsResumed()
    {

    }

    @Override
    public void trackAdsPlayheadUpdate(int pos)
    {

    }

    @Override
    public void trackAdsEnded()
    {
        LogManager.log(LOG_TAG, "trackAdsEnded");
        if(akamaiMediaAnalytics == null) return;
        akamaiMediaAnalytics.handleAdComplete();
    }

    @Override
    public void trackAdsTrackProgress(int progress)
    {
        LogManager.log(LOG_TAG, "trackAdsTrackProgress " + progress);
        if(akamaiMediaAnalytics == null)
        return;
        // 0: first quartile, 1: midpoint, 2: third quartile, 3: complete
        switch (progress)
        {
            // Progress values outside 0 to 3, such as -1 or 4, fall through to default and report
            // nothing.
            case 0:
            akamaiMediaAnalytics.handleAdFirstQuartile();
            break;
            case 1:
            akamaiMediaAnalytics.handleAdMidPoint();
            break;
            case 2:
            akamaiMediaAnalytics.handleAdThirdQuartile();
            break;
            case 3:
            // Completion is reported with the same library call that trackAdsEnded makes.
            akamaiMediaAnalytics.handleAdComplete();
            break;

            default:
            break;
        }
    }

    private float getCurrentPosition()
    {
        // The integer timeline position is scaled by 1000 as a float, e.g. 12 becomes 12000.0.
        int currentTimelinePosition = mVideoPlayerView.getCurrentTimelinePosition();
        return currentTimelinePosition * 1000.0F;
    }
}
