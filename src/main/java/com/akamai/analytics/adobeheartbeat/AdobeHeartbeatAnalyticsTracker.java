package com.akamai.analytics.adobeheartbeat;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.adobe.primetime.va.Version;
import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.config.data.heartbeat.HeartbeatData;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Analytics tracker reporting to Adobe Heartbeat (Adobe SDK).
 */
public class AdobeHeartbeatAnalyticsTracker extends AnalyticsTracker<HeartbeatData> implements MediaHeartbeat.MediaHeartbeatDelegate {

    private static final String LOG_TAG = "AdobeHeartbeatAnalyticsTracker";

    /**
     * AdobeHeartbeatAnalyticsTracker version.
     */
    public static final String VERSION = "6.111.e8";

    /**
     * External SDK name sent to Adobe
     */
    private static final String EXTERNAL_SDK = "AdobeVideoHeartbeatSDK";

    /**
     * Required key: video id
     */
     public static final String KEY_MEDIA_ID="video_id";

    /**
     * Required key: asset name
     */
     public static final String KEY_MEDIA_FRIENDLY_NAME="s:asset:name";

    /**
     * Required key: video id
     */
    @Deprecated
    public static final String KEY_VIDEO_ID = "video_id";
    /**
     * Required key: asset name
     */
    @Deprecated
    public static final String KEY_ASSET_NAME = KEY_MEDIA_FRIENDLY_NAME;

    /**
     * Media metadata key for live stream.
     */
    private static final String KEY_LIVE_STREAM = "live_stream";

    /**
     * Base name used to generate ad break names.
     */
    private static final String DEFAULT_AD_BREAK_NAME = "AD_BREAK";

    /**
     * Adobe's tracker object for sending events to Adobe Heartbeat API.
     */
    private MediaHeartbeat heartbeat;

    /**
     * TimeZone object, for retrieving seconds since midnight for live QoE beacons.
     */
    private static TimeZone parameterizedTimeZone;

    // statement, indicating that data player is in paused state
    private boolean isPaused = true;

    // statement, indicating that session has been already started for the selected content
    private boolean sessionStarted = false;

    // statement, indicating that ads have been started
    private boolean adsStarted = false;

    // statements, controlling trackPlay behaviour
    private boolean trackPlayAfterAdStart = true;
    private boolean trackSessionEndAfterTrackComplete = false;

    private final Object lock = new Object();
    private boolean isBuffering = false;
    private boolean isSeeking = false;

    // latest ad infos
    private int latestAdPlayhead = -1;
    private MediaObject latestAdBreakInfo;
    private MediaObject latestAdInfo;
    private AdsInfo latestAd;
    private AdsCount adsCount = AdsCount.UKNOWN;
    private boolean adsOnLive = false;

    /**
     * Constructor.
     */
    public AdobeHeartbeatAnalyticsTracker(HeartbeatData data) {
        super(null, data, LOG_TAG, VERSION);
    }

    public AdobeHeartbeatAnalyticsTracker(VideoPlayerView videoPlayerView, HeartbeatData data) {
        super(videoPlayerView, data, LOG_TAG, VERSION);
    }

    /**
     * Get java.util.TimeZone used for retrieving seconds since midnight for live QoE beacons.
     * @return java.util.TimeZone parameterized value. Null if it has not been set.
     */
    public static TimeZone getTimeZone() {
        return parameterizedTimeZone;
    }

    /**
     * Set java.util.TimeZone to be used for retrieving seconds since midnight for live QoE beacons.
     * @param tz
     */
    public static void setTimeZone(TimeZone tz) {
        // This is static, so it applies to every tracker instance. A null value is passed straight
        // through to Utils.Time.
        parameterizedTimeZone = tz;
        LogManager.log(LOG_TAG, "Setting java.util.TimeZone: " + tz);

        // checking given TimeZone and Local Tz difference, in seconds
        LogManager.log(LOG_TAG, "Seconds since midnight: Using the above TimeZone (" + Utils.Time.getSecondsSinceMidnight(tz) + ")");
        LogManager.log(LOG_TAG, "Seconds since midnight: Using the Local TimeZone (" + Utils.Time.getSecondsSinceMidnightInLocalTimeZone() + ")");
    }

    /**
     * Sets video metadata
     */
    public void setContentLabel(String tag, String value) {
        data.putContentData(tag, value);
    }

    /**
     * Adds map to video metadata
     */
    public void setContentLabels(Map<String, String> map) {
        data.setCustomVideoMetadata(map);
    }

    /**
     * Sets ad metadata
     */
    public void setAdLabel(String tag, String value) {
        data.putAdData(tag, value);
    }

    /**
     * Adds map to ad metadata
     */
    public void setAdLabels(Map<String, String> map) {
        data.setCustomAdMetadata(map);
    }

    /**
     * Get list of video metadata keys declared by Adobe SDK ({@link com.adobe.primetime.va.simple.MediaHeartbeat.VideoMetadataKeys}).
     * @return list of metadata keys.
     */
    public List<String> getVideoMetadataKeys() {
        return getFieldsNames(MediaHeartbeat.VideoMetadataKeys.class);
    }

    /**
     * Get list of ad metadata keys declared by Adobe SDK ({@link com.adobe.primetime.va.simple.MediaHeartbeat.AdMetadataKeys}).
     * @return list of metadata keys.
     */
    public List<String> getAdMetadataKeys() {
        return getFieldsNames(MediaHeartbeat.AdMetadataKeys.class);
    }

    /**
     * Get list of field names declared by Adobe Class source code.
     * @param c Adobe class.
     * @return list of String values, those are the field names inside class c as at
     * compilation time.
     */
    public List<String> getFieldsNames(@SuppressWarnings("rawtypes") Class c) {
        // Only the declared fields of c are listed, including non-public ones, in the order
        // reflection returns them; that order is not guaranteed.
        Field[] fields = c.getDeclaredFields();
        List<String> keyNames = new ArrayList<String>(fields.length);
        for (Field field : fields) {
            String keyName = field.getName();
            keyNames.add(keyName);
        }
        return keyNames;
    }

    @Override
    protected void init() {
        HeartbeatConfigurationData config = data.getConfig();

        // Adobe global config is set before the MediaHeartbeat is built, so the user id and
        // Audience Manager ids apply to the first beacons.
        Config.setContext(getOwner());
        Config.setUserIdentifier(config.getAdobeUserId());
        AudienceManager.setDpidAndDpuuid(config.getAudienceManagerDpid(), config.getAudienceManagerDpuuid());

        MediaHeartbeatConfig heartbeatConfig = buildMediaHeartbeatConfig(config);
        // This repeats the debugLogging value already set in buildMediaHeartbeatConfig.
        heartbeatConfig.debugLogging = LogManager.isLogEnabled();

        heartbeat = new MediaHeartbeat(this, heartbeatConfig);

        LogManager.log(LOG_TAG, "AdobeHeartbeatAnalyticsTracker.init()");
    }

    @Override
    protected HeartbeatData loadDataFromConfig() {
        HeartbeatConfigurationData config = com.akamai.config.Config.getConfig().heartbeatConfigurationData;
        return new HeartbeatData(config);
    }

    @Override
    protected void cleanup() {
        // The null check makes cleanup idempotent: a second call skips the session end, because
        // doTrackSessionEnd dereferences heartbeat without checking it.
        if (heartbeat != null) {
            doTrackSessionEnd();
            heartbeat = null;
        }

        // Flags are reset even when heartbeat was already null, so a tracker that never
        // initialized still starts from the paused, no-session, no-ad state.
        resetStateValues();

        LogManager.log(LOG_TAG, "AdobeHeartbeatAnalyticsTracker.cleanup()");
    }

    /**
     * Reset all internal flags.
     */
    private void resetStateValues() {
        isPaused = true;
        sessionStarted = false;
        adsStarted = false;
    }

    @Override
    public String getExternalLibVersion() {
        return com.adobe.primetime.va.Version.getVersion();
    }

    // Adobe Heartbeat Analytics methods

    /**
     * Get unique config object for Adobe SDK instance.
     */
    private MediaHeartbeatConfig buildMediaHeartbeatConfig(HeartbeatConfigurationData data) {
        MediaHeartbeatConfig config = new MediaHeartbeatConfig();
        config.trackingServer = data.getTrackingServer();
        config.channel = data.getChannel();
        config.ovp = data.getOvp();

        setSslEnabled(data.getSslEnabled(), config);
        config.debugLogging = LogManager.isLogEnabled();

        String playerName = data.getPlayerName();
        // When no player name or app version is configured, a fixed player name and this tracker's
        // VERSION are sent.
        config.playerName = (playerName != null) ? playerName : "Akamai AMP SDK Android";

        String appVersion = data.getAppVersion();
        config.appVersion = (appVersion != null) ? appVersion : VERSION;

        return config;
    }

    /**
     * Set Adobe Config SSL setting.
     *
     * @param isSslEnabled
     * @param config
     */
    private void setSslEnabled(Boolean isSslEnabled, MediaHeartbeatConfig config) {
        // A null value leaves the SDK's default SSL setting in place.
        if (isSslEnabled == null) return;
        config.ssl = isSslEnabled;
    }

    @Override
    public com.adobe.primetime.va.simple.MediaObject getQoSObject() {
        // Values of -1 mark metrics that are not reported; bitrate and fps stay -1 when there is
        // no view.
        long bitrate = -1;
        double startupTime = -1; // not measured
        double fps = -1;
        long droppedFrames = -1; // not measured

        // mVideoPlayerView is null when calling view.setInAppMediaPlayerViewController(null)
        if (mVideoPlayerView != null) {
            bitrate = mVideoPlayerView.getCurrentBitrate();
            fps = mVideoPlayerView.getFPS();
        }

        return MediaHeartbeat.createQoSObject(bitrate, startupTime, fps, droppedFrames);
    }

    @Override
    public Double getCurrentPlaybackTime() {
        // During an ad the reported playhead is the last value from trackAdsPlayheadUpdate, or -1
        // before any update; content position is reported otherwise.
        if (adsStarted) {
            // value to be reported when in ad
            return (double)latestAdPlayhead;
        } else {
            return (double)getPlayheadPosition();
        }
    }

    /**
     * Get playhead position for live, computed from current time since midnight in parameterized TimeZone.
     * @return seconds since midnight
     */
    public long getPlayheadPositionForLive() {
        return Utils.Time.getSecondsSinceMidnight(parameterizedTimeZone);
    }

    /**
     * Track all the media info available for the selected content. This will trigger sending related info to Adobe Analytics Engine,
     * that is done before send any other event.<br/>
     *
     * This method is invoked by one of trackPlayEvent(), onAdsStarted(), whatever is first.
     */
    private void doSessionStart(String logMessage, boolean isResume) {
        // Only the first call per session sends trackSessionStart; the flag is cleared again only
        // by resetStateValues.
        if (this.sessionStarted) {
            return;
        }

        if (this.heartbeat == null) {
            return;
        }

        MediaObject mediaInfo = getMediaInfo(isResume);
        Map<String, String> customData = data.getVideoMetadata();

        this.heartbeat.trackSessionStart(mediaInfo, customData);
        LogManager.log(EXTERNAL_SDK, "trackSessionStart()");
        LogManager.log(LOG_TAG, logMessage + " invoked heartbeat.trackSessionStart " + customData);
        // The flag is set only after the call succeeds, so a getMediaInfo exception leaves the
        // session unstarted and the next callback retries.
        this.sessionStarted = true;
    }

    /**
     * Build Adobe's MediaInfo object and make setup based on MediaResource object validity.
     * @param isResume, statement indicating if the content has been resumed
     * @return the content media object
     */
    private MediaObject getMediaInfo(boolean isResume) {
        // These exceptions propagate out of doSessionStart, so a play or ad start without a view
        // or resource fails rather than sending a session without media info.
        if (mVideoPlayerView == null) {
            throw new IllegalStateException("VideoPlayerView is null");
        }

        MediaResource mediaResource = mVideoPlayerView.getMediaResource();
        if (mediaResource == null) {
            throw new IllegalStateException("MediaResource is null");
        }

        // Set content info into adobe object according validity of option of getting MediaResourceInfo
        String mediaName = getKey(mediaResource, KEY_MEDIA_FRIENDLY_NAME);

        // retrieved MediaResource and VideoPlayerView are correct
        return buildContentMediaInfo(isResume, mediaName);
    }

    /**
     * Extract relevant info from MediaResource and metadata to build an Adobe SDK MediaInfo object, i.e. define the "video" content being played.
     * @param isResume, set to true in case the content starts again after a previous pause.
     * @param mediaName, the name of "video" content being played
     * @return the corresponding Adobe's MediaObject according data obtained from MediaResourceInfo
     */
    private MediaObject buildContentMediaInfo(boolean isResume, String mediaName) {
        Map<String, String> videoData = data.getVideoMetadata();
        // The ID must be present in the video metadata as a non-empty value, or the session start
        // throws IllegalStateException.
        MediaObject mediaInfo = MediaHeartbeat.createMediaObject(mediaName, getKey(videoData, KEY_MEDIA_ID), getDuration(), getHeartbeatStreamType());
        // This mutates the map returned by getVideoMetadata; the same map is later passed as
        // customData to trackSessionStart.
        videoData.put(KEY_LIVE_STREAM, getIsLive());
        mediaInfo.setValue("media_standard_content_metadata", videoData);
        if (isResume) {
            mediaInfo.setValue("resumed", true);
        }

        return mediaInfo;
    }

    private String getIsLive() {
        boolean isLive = mVideoPlayerView.isLive();
        return String.valueOf(isLive);
    }

    /**
     * @return if mVideoPlayerView.isLive() returns 24 hours in seconds, otherwise the timeline duration.
     */
    private double getDuration() {
        boolean isLive = mVideoPlayerView.isLive();
        // A live stream reports a fixed duration of 86400 seconds (60 * 60 * 24), matching the
        // seconds-since-midnight playhead range used for live.
        return isLive ? 60 * 60 * 24.0 /* 24 hours */ : mVideoPlayerView.getTimelineDuration();
    }

    /**
     * Validate key for retrieving MediaResourceObject info
     * @param mediaResource object for asset's metadata
     * @param key one of MediaHeartbeat info
     * @return String value stored on MediaResourceObject
     */
    private String getKey(MediaResource mediaResource, String key) {
        // A non-null title always wins, even an empty one; the metadata value is used only when
        // the title is null.
        String title = mediaResource.getTitle();
        if (title == null) {
            Map<String, String> videoMetadata = data.getVideoMetadata();
            String assetName = videoMetadata.get(key);
            if (assetName == null || assetName.isEmpty()) {
                // neither MediaResource.title nor the video metadata value for key is available
                String errorMessage = "<" + key + "> is mandatory and should be unique to the video played, set it on HeartbeatData standardVideoMetadata";
                throw new IllegalStateException(errorMessage);
            } else {
                // OK, the video metadata value for key is available
                return assetName;
            }
        } else {
            // OK, MediaResource has the title we need
            return title;
        }
    }

    /**
     * Validate key for retrieving metadata object info
     * @param standardVideoMetadata metadata object
     * @param key one of MediaHeartbeat info
     * @return String value stored on standardVideoMetadata
     */
    private String getKey(Map<String, String> standardVideoMetadata, String key) {
        if (standardVideoMetadata != null) {
            String videoId = standardVideoMetadata.get(key);
            if (videoId != null && !videoId.isEmpty()) {
                return videoId;
            }
        }

        String errorMessage = "<" + key + "> is mandatory and should be unique to the video played, set it on HeartbeatData standardVideoMetadata";
        throw new IllegalStateException(errorMessage);
    }

    /**
     * @return "live" if mVideoPlayerView.isLive() returns true, otherwise "vod"
     */
    public String getHeartbeatStreamType() {
        if (mVideoPlayerView.isLive()) {
            return "live";
        } else {
            return "vod";
        }
    }

    // Player callback related methods

    /**
     * Track if the media has started playing.
     */
    @Override
    public void trackPlayEvent() {
        tryTrackPlay("trackPlayEvent()", false, false);
    }

    /**
     * Try to track play signal depending on some conditions, see {@link #shouldTrackPlay(boolean, boolean)}.
     * @param invokingMethod, the method invoking this method.
     * @param comesFromAdStart set to true when the method is invoked by the callback ads-start, false otherwise.
     * @param isResume set to true when the method is invoked by trackResumeEvent(), false otherwise.
     */
    private void tryTrackPlay(String invokingMethod,  boolean comesFromAdStart, boolean isResume) {
        if (!sessionStarted) {
            doSessionStart(invokingMethod, false);
        }

        // This check runs after the session start on purpose, so a suppressed resume still opens
        // the session but sends no play beacon. Only the first play after
        // trackLogicalResumeIsComing is swallowed.
        if (isLogicalResumeComing) {
            isLogicalResumeComing = false;
            return;
        }

        boolean shouldTrackPlay = shouldTrackPlay(comesFromAdStart, isResume);
        if (shouldTrackPlay) {
            doTrackPlay(invokingMethod);
        } else {
            LogManager.log(LOG_TAG, invokingMethod + " did NOT invoke heartbeat.trackPlay()");
        }
    }

    /**
     * Check if in current state we can track play signal.
     * @param isAdStart set to true when the method is invoked by the callback ads-start, false otherwise.
     * @param isResume set to true when the method is invoked by trackResumeEvent(), false otherwise.
     * @return true in case of if at least one of the following cases holds:<br/>
     * 1. resume case<br/>
     * 2. live stream without ads<br/>
     * 3. play is tracked after ad start and this comes from ad start<br/>
     * 4. we consider ourselves paused but the player is actually playing
     */
    private boolean shouldTrackPlay(boolean isAdStart,  boolean isResume) {
        // Order matters: resume wins over every other rule, then live without ads, then the
        // preroll rule.
        if (isResume) {
            // We are resuming after a previous pause.
            return true;
        }

        boolean isLive = mVideoPlayerView.isLive();
        // With no ads on a live stream, every play and resume call produces a play beacon,
        // regardless of isPaused.
        if (isLive && !adsOnLive) {
            return true;
        }

        // With prerolls the first content play is held back until an ad start. The flag is cleared
        // once so that later plays fall through to the paused-versus-playing check.
        if (trackPlayAfterAdStart) {
            // Play is only tracked from ad start; once it has come, the flag is cleared and
            // other play events are handled by the regular rule below.
            if (isAdStart) {
                trackPlayAfterAdStart = false;
            }

            // For non-ad-start calls this returns false even if the player is playing, so content
            // play events before the preroll never produce a play beacon.
            return isAdStart;
        } else if (isPaused && !mVideoPlayerView.isPaused()) {
            // We still consider the playback paused while the player is playing.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Try to track pause signal depending on some conditions, see {@link #doTrackPause(String)}.
     * This method is invoked by either {@link #trackPauseEvent()} or {@link #trackStopPlaying()}.
     * @param invokingMethod, the method invoking this method.
     */
    private void tryTrackPause(String invokingMethod) {
        // Only checked when assertions are enabled; otherwise a pause before any play reaches
        // doTrackPause, which returns early because isPaused starts true.
        assert sessionStarted;
        // One pending logical pause absorbs exactly one pause or stop callback and leaves isPaused
        // unchanged.
        if (isLogicalPauseComing) {
            isLogicalPauseComing = false;
            return;
        }

        if (isPaused) {
            LogManager.log(LOG_TAG, invokingMethod + " did NOT invoke heartbeat.trackPause()");
        } else {
            doTrackPause(invokingMethod);
        }
    }

    /**
     * Track play signal.
     * @param invokingMethod, the method invoking this method.
     */
    private void doTrackPlay(String invokingMethod) {
        if (this.heartbeat == null) {
            return;
        }

        this.heartbeat.trackPlay();
        LogManager.log(EXTERNAL_SDK, "trackPlay()");
        LogManager.log(LOG_TAG, invokingMethod + " invoked heartbeat.trackPlay()");
        this.isPaused = false;
    }

    /**
     * Track pause signal.
     * @param invokingMethod, the method invoking this method.
     */
    private boolean doTrackPause(String invokingMethod) {
        if (this.heartbeat == null) {
            return false;
        }

        if (isPaused) {
            return false;
        }

        this.heartbeat.trackPause();
        LogManager.log(EXTERNAL_SDK, "trackPause()");
        LogManager.log(LOG_TAG, invokingMethod + " invoked heartbeat.trackPause()");
        this.isPaused = true;
        return true;
    }

    /**
     * The content has been paused.
     */
    @Override
    public void trackPauseEvent() {
        tryTrackPause("trackPauseEvent()");
    }

    /**
     * Track if the video playback has been resumed.
     */
    @Override
    public void trackResumeEvent() {
        boolean isPaused = mVideoPlayerView.isPaused();
        if (!isPaused) {
            this.tryTrackPlay("trackResumeEvent()", false, true);
        }
    }

    /**
     * The content has stopped.
     */
    @Override
    public void trackStopPlaying() {
        tryTrackPause("trackStopPlaying()");
    }

    /*
     * Buffering/Seeking tracking methods
     */

    /**
     * Start rebuffering: this method can be used to send a BUFFER_START signal.
     */
    @Override
    public void trackStartRebuffering() {
        // Buffer and seek flags share one lock, so start and stop pairs stay balanced across
        // threads. A start is recorded even without heartbeat, so the matching stop is also
        // consumed silently.
        synchronized (lock) {
            // check for redundant startRebuffering
            if (isBuffering) {
                return;
            }

            isBuffering = true;

            if (this.heartbeat == null) {
                return;
            }

            this.heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
            LogManager.log(EXTERNAL_SDK, "trackBufferStart()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(BufferStart)");
        }
    }

    /**
     * Stop rebuffering: this method can be used to send a BUFFER_END signal.
     */
    @Override
    public void trackStopRebuffering() {
        synchronized (lock) {
            // check for redundant stopRebuffering
            if (!isBuffering) {
                return;
            }

            isBuffering = false;

            if (this.heartbeat == null) {
                return;
            }

            this.heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
            LogManager.log(EXTERNAL_SDK, "trackBufferComplete()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(BufferComplete)");
        }
    }

    /**
     * Start seeking: this method can be used to send a SEEK_START signal.
     */
    @Override
    public void trackSeekStarted() {
        synchronized (lock) {
            // check for redundant seekStarted
            if (isSeeking) {
                return;
            }

            isSeeking = true;

            if (this.heartbeat == null) {
                return;
            }

            this.heartbeat.trackEvent(MediaHeartbeat.Event.SeekStart, null, null);
            LogManager.log(EXTERNAL_SDK, "trackSeekStart()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(SeekStart)");
        }
    }

    /**
     * Stop seeking: this method can be used to send a SEEK_COMPLETE signal.
     */
    @Override
    public void trackSeekComplete() {
        synchronized (lock) {
            // check for redundant seekComplete
            if (!isSeeking) {
                return;
            }

            isSeeking = false;

            if (this.heartbeat == null) {
                return;
            }

            this.heartbeat.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
            LogManager.log(EXTERNAL_SDK, "trackSeekComplete()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(SeekComplete)");
        }
    }

    /*
     * Playback 'finish' tracking methods
     */

    /**
     * Track the video playback has finished.
     */
    @Override
    public void trackFinish() {
        if (this.heartbeat == null) {
            return;
        }

        // Under the postroll rule, finishing the content does not end the session; onAdsEnded
        // after the postroll does.
        if (trackSessionEndAfterTrackComplete) {
            doTrackSessionEnd();
        }
    }

    /**
     * Ends the current session. Invoked from trackFinish(), onAdsEnded() (after a postroll) and cleanup().
     * It resets all states in order to get ready for the next session start.
     */
    private void doTrackSessionEnd() {
        // Flags are cleared before the complete and end beacons, so the next play or ad start
        // opens a new session instead of being swallowed by sessionStarted.
        resetStateValues();
        // Complete must come before session end; for live streams doTrackComplete sends nothing
        // and only the session end goes out.
        doTrackComplete();
        // No null check here: every caller must make sure heartbeat is set. trackFinish and
        // cleanup check it, and onAdsEnded reaches this line only after a postroll ad was started
        // while heartbeat existed.
        this.heartbeat.trackSessionEnd();
        LogManager.log(EXTERNAL_SDK, "trackSessionEnd()");
        LogManager.log(LOG_TAG, "heartbeat.trackSessionEnd()");
    }

    /**
     * Track that the video playback has completed playing.
     * Will send trackComplete from Adobe SDK.
     */
    private void doTrackComplete() {
        /** Play completed signal should be tracked for Vod only */
        if (mVideoPlayerView.isLive()) {
            return;
        }

        if (this.heartbeat == null) {
            return;
        }

        this.heartbeat.trackComplete();
        LogManager.log(EXTERNAL_SDK, "trackComplete()");
        LogManager.log(LOG_TAG, "heartbeat.trackComplete()");
    }

    /**
     * App sent to background: send pause signal.
     */
    @Override
    public void trackSendToBackground() {
        // doTrackPause and doTrackPlay are called directly, bypassing the logical pause and resume
        // suppression as well as the preroll rule.
        doTrackPause("trackSendToBackground()");
    }

    /**
     * App back to foreground: send play signal.
     */
    @Override
    public void trackSendToForeground() {
        doTrackPlay("trackSendToForeground()");
    }

    /*
     * Ads methods
     */

    @Override
    public void onListenerRegistered() {
        LogManager.log(LOG_TAG, "onListenerRegistered()");
    }

    /**
     * The ad manager is initializing.
     */
    @Override
    public void onAdsInitialized() {
        LogManager.log(LOG_TAG, "onAdsInitialized()");
    }

    /**
     * Ad(s) have been loaded, register the number of preroll, midrolls and so on, so that at trackPlay
     * time it is more easy understand whether send or not the signal.
     * @param adsCount the AdsCount object holding the computed infos; null is ignored.
     */
    @Override
    public void onAdsLoaded(AdsCount adsCount) {
        if (adsCount == null) return;
        this.adsCount = adsCount;
        // The tracking rules are recomputed on every load, so a later AdsCount overrides choices
        // the app made with trackPlayAfterAdStart and the related setters.
        setTrackingPoints();
    }

    /**
     * Sets tracking points according available ads for current session. We find the following triples
     * of tracking points: [playback-start, playback-end], [playback-start, ads-end], [ads-start, playback-end].
     */
    private void setTrackingPoints() {
        // play
        if (adsCount.hasPrerolls()) {
            LogManager.log(LOG_TAG, "setTrackingPoints: adsCount.hasPrerolls(), calling trackPlayAfterAdStart()");
            trackPlayAfterAdStart();
        } else {
            LogManager.log(LOG_TAG, "setTrackingPoints: NOT adsCount.hasPrerolls(), calling trackPlayAfterSessionStart()");
            trackPlayAfterSessionStart();
        }
        // ends
        if (adsCount.hasPostrolls()) {
            LogManager.log(LOG_TAG, "setTrackingPoints: adsCount.hasPostrolls(), calling trackSessionEndAfterPostrolls()");
            trackSessionEndAfterPostrolls();
        } else {
            LogManager.log(LOG_TAG, "setTrackingPoints: NOT adsCount.hasPostrolls(), calling trackSessionEndAfterTrackComplete()");
            trackSessionEndAfterTrackComplete();
        }
    }

    /**
     * Advertisement has started.
     * The tracking of the AdStart signal and of moreover content info must be done before any other event.
     * In case of play after ads-start event is the first event just track that stuff, see {@link #doSessionStart(String, boolean)}.
     *
     * @param ad, the content of current ad object, can be null if this does not represent an ad but an ad-break.
     */
    @Override
    public void onAdsStarted(AdsInfo ad) {
        // The reset runs before the null and duplicate checks, so even an ignored call clears the
        // previous ad's playhead and objects.
        resetLatestAdInfo(); // so we are sure these are removed in case of ad-break or ad stop error

        if (ad == null) {
            // ad-break: nothing is tracked
            LogManager.log(LOG_TAG, "onAdsStarted() AdsInfo is NULL (AdBreak)");
        } else {
            // A second AdsInfo before onAdsEnded is ignored entirely, so only one ad break and ad
            // pair is ever open at a time.
            if (adsStarted) {
                return;
            }

            if (!sessionStarted) {
                doSessionStart("onAdsStarted ", false);
            }

            LogManager.log(LOG_TAG, "onAdsStarted() " + ad);
            adsStarted = true;

            // adsStarted is set before this check, so getCurrentPlaybackTime reports the ad
            // playhead (-1 until the first update) even when nothing was sent.
            if (this.heartbeat == null) {
                return;
            }

            latestAdBreakInfo = getAdBreakInfo();
            // Every ad gets its own one-ad break, position 1, named from the current millisecond;
            // two ads in the same millisecond would get the same name.
            this.heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, latestAdBreakInfo, null);

            LogManager.log(EXTERNAL_SDK, "trackAdBreakStart()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(AdBreakStart, latestAdBreakInfo, null)");

            latestAd = ad;
            latestAdInfo = getAdInfo(ad);
            Map<String, String> adData = data.getAdMetadata();
            this.heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, latestAdInfo, adData);

            LogManager.log(EXTERNAL_SDK, "trackAdStart()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(AdStart, latestAdInfo, data.getCustomAdMetadata()) " + adData);

            // send play beacon after adStart beacon if still paused
            if (isPaused) {
                this.doTrackPlay("onAdsStarted");
            }
        }
    }

    private void resetLatestAdInfo() {
        latestAdPlayhead = -1;
        latestAdBreakInfo = null;
        latestAdInfo = null;
        latestAd = null;
    }

    private MediaObject getAdBreakInfo() {
        double timePosition = mVideoPlayerView.getCurrentTimelinePosition();
        return MediaHeartbeat.createAdBreakObject(generateUnique(DEFAULT_AD_BREAK_NAME), 1L, timePosition);
    }

    private String generateUnique(String base) {
        return base + "_" + System.currentTimeMillis();
    }

    private MediaObject getAdInfo(AdsInfo adsInfo) {
        String paramAdId = adsInfo.adId;
        // Without an ad id a time-based one is generated, for example "AD_1700000000000".
        String adId = (paramAdId == null) ? generateUnique("AD") : paramAdId;
        // Position and length are narrowed to long and widened to double for the Adobe factory;
        // any fractional position is truncated.
        MediaObject adData =  MediaHeartbeat.createAdObject(adsInfo.name, adId, (long)adsInfo.positionInStream, adsInfo.length);
        Map<String, String> customAdMetadata = data.getAdMetadata();
        if (customAdMetadata != null) {
            adData.setValue("media_standard_ad_metadata", customAdMetadata);
        }
        return adData;
    }

    /**
     * Advertisement has ended.
     */
    @Override
    public void onAdsEnded() {
        // When no ad was open, no complete beacons are sent, but the postroll session-end rule
        // below still runs.
        if (adsStarted) {
            adsStarted = false;

            if (this.heartbeat == null) {
                return;
            }

            this.heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, latestAdInfo, null);
            LogManager.log(EXTERNAL_SDK, "trackAdComplete()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(AdComplete, latestAdInfo, null)");

            this.heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, latestAdBreakInfo, null);
            LogManager.log(EXTERNAL_SDK, "trackAdBreakComplete()");
            LogManager.log(LOG_TAG, "heartbeat.trackEvent(AdBreakComplete, latestAdBreakInfo, null)");
        }

        // track session end after ad end only when we have a postroll
        boolean shouldTrackSessionEnd =
                !trackSessionEndAfterTrackComplete // we did not configure to track end on track complete AND
                && latestAd != null && latestAd.isPostroll();    // we had a postroll

        resetLatestAdInfo();

        if (shouldTrackSessionEnd) {
            doTrackSessionEnd();
        }
    }

    @Override
    public void trackAdsError(String error) {
        // re-evaluate tracking points on ad errors
        setTrackingPoints();
    }

    @Override
    public void trackAdsPlayheadUpdate(int seconds) {
        latestAdPlayhead = seconds;
    }

    /**
     * Track play only once an ad has started.
     */
    public void trackPlayAfterAdStart() {
        trackPlayAfterAdStart = true;
    }

    /**
     * Allow to track play after session start.
     */
    public void trackPlayAfterSessionStart() {
        trackPlayAfterAdStart = false;
    }

    /**
     * Allow AdobeHeartbeatAnalyticsTracker to send sessionEnd signal on track complete.
     */
    public void trackSessionEndAfterTrackComplete() {
        trackSessionEndAfterTrackComplete = true;
    }

    /**
     * Allow AdobeHeartbeatAnalyticsTracker to send sessionEnd signal on the end of a postroll ad.
     */
    public void trackSessionEndAfterPostrolls() {
        trackSessionEndAfterTrackComplete = false;
    }

    /**
     * Makes the next coming play/resume signal be ignored.
     */
    private boolean isLogicalResumeComing = false;
    public void trackLogicalResumeIsComing() {
        this.isLogicalResumeComing = true;
    }

    /**
     * Makes the next coming pause signal be ignored.
     */
    private boolean isLogicalPauseComing = false;
    public void trackLogicalPauseIsComing() {
        this.isLogicalPauseComing = true;
    }

    /**
     * Whether the live stream has ads; without ads play is always tracked on live streams.
     * @param hasAds
     */
    public void adsOnLive(boolean hasAds) {
        // This value is read on every play decision, so a change applies to the next play or
        // resume call.
        adsOnLive = hasAds;
    }
}
