/*
 * Reports player and ad events to comScore's StreamingAnalytics by turning playback callbacks into
 * play, pause, buffer, seek, end and error notifications, with positions in milliseconds. The
 * static onApplicationCreate registers the publisher configuration and starts the library. init()
 * refuses to run until that has happened; it then creates the StreamingAnalytics instance and
 * applies the persistent labels. The first play creates a playback session, and each play or ad
 * start sets an asset whose labels combine configured label data with values read from the player
 * view or from AdsInfo. Ad state (latestPlayIsAd, latestAd, adsPaused) and segmentNumber carry
 * over between the ad callbacks and the resumption of content tracking.
 */
package com.akamai.analytics.comscorestreamsense;

import android.content.Context;
import android.util.Log;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsInfo;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.config.Config;
import com.akamai.config.data.streamsense.StreamsenseAppData;
import com.akamai.config.data.streamsense.StreamsenseClipLabels;
import com.akamai.config.data.streamsense.StreamsenseData;
import com.akamai.config.data.streamsense.StreamsensePersistentLabels;
import com.akamai.config.data.streamsense.StreamsensePlaylistLabels;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.mute.MuteHelper;
import com.akamai.utils.LogManager;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.StreamingAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides simple plug and play integration with the Comscore SDK.
 * ComscoreStreamsenseAnalyticsTracker.onApplicationCreate() must be called from the Application's onCreate() method
 * before the tracker is initialized.
 */

public class ComscoreStreamsenseAnalyticsTracker extends AnalyticsTracker<StreamsenseData> {
    private static final String LOG_TAG = "ComscoreStreamsenseAnalyticsTracker";
    public static final String VERSION = "6.111.e8";

    /**
     * Static, so it holds across tracker instances. Only onApplicationCreate sets it, and init()
     * throws while it is still false.
     */
    private static boolean appInitDone = false;


    /**
     * Passed with each label group to checkMissingMandatoryValues.
     */
    public static final String COMSCORE_NULL = "*null";

    /**
     * Static and changeable through setShortLongFormLimitInMillis, so a change affects every
     * tracker. 900000 ms is 15 minutes, and isShortForm compares the stream duration against it.
     */
    private static long SHORT_LONG_FORM_LIMIT_MILLIS = 900000L; // durations below this are short-form

    /**
     * Set by the first play and cleared by trackFinish and trackError, so the next play after
     * either one creates a new playback session.
     */
    private boolean sessionStarted = false;
    /**
     * True from onAdsStarted until onAdsEnded. trackPlayEvent uses it to choose between ad and
     * content labels, and trackSeekComplete combines it with adsPaused.
     */
    private boolean latestPlayIsAd = false;
    /**
     * The ad most recently passed to onAdsStarted; resumeContent reads it to skip restarting
     * content tracking after a post-roll.
     */
    private AdsInfo latestAd;
    private boolean adsPaused = false;
    /**
     * Static, so all instances share one StreamingAnalytics: a later init() replaces it, and any
     * cleanup() sets it to null for every tracker.
     */
    private static StreamingAnalytics streamSense;

    /**
     * Reported as ns_st_pn on content assets. trackVideoLoad resets it to 1 and each mid-roll
     * start adds one, so content resumed after two mid-rolls reports 3.
     */
    private int segmentNumber = 1;

    public ComscoreStreamsenseAnalyticsTracker(StreamsenseData data) {
        super(null, data, LOG_TAG, VERSION);
    }

    public ComscoreStreamsenseAnalyticsTracker(VideoPlayerView videoPlayerView, StreamsenseData data) {
        super(videoPlayerView, data, LOG_TAG, VERSION);
    }

    @Override
    protected void init() {
        LogManager.log(LOG_TAG, "init()");
        // This guard forces the order Application onCreate, then onApplicationCreate, then init().
        if (!appInitDone) {
            throw new IllegalStateException("ComscoreStreamsenseAnalyticsTracker.onApplicationCreate() must be called from your Application's onCreate() method");
        }

        // comScore log levels: 30004 when logging is enabled, 30000 otherwise
        int logLevel = LogManager.isLogEnabled() ? 30004 : 30000;
        Analytics.setLogLevel(logLevel);

        // Each init() creates a fresh instance and overwrites the shared static field.
        streamSense = new StreamingAnalytics();
        LogManager.log(LOG_TAG, "Created new StreamingAnalytics(), using version " + getExternalLibVersion());

        StreamsensePersistentLabels persistentLabels = data.getPersistentLabels();
        // The persistent labels capture the bitrate and mute state as they are at init time; this
        // class does not refresh them later.
        Map<String, String> labels = buildPersistentLabels( persistentLabels );
        streamSense.setLabels(labels);
        LogManager.log(LOG_TAG, "streamSense.setLabels " + labels);
    }

    /**
     * The value goes into the configured video label group, which buildClipLabels reads on the
     * next content play.
     */
    public void setContentLabel(String key, String value) {
        StreamsenseClipLabels clipLabels = data.getVideoLabels();
        clipLabels.addValue(key, value);
    }

    public void setContentLabels(Map<String, String> labels) {
        StreamsenseClipLabels clipLabels = data.getVideoLabels();
        clipLabels.addValues(labels);
    }

    /**
     * Values added here are sent with the next ad asset, together with the values onAdsStarted
     * adds.
     */
    public void setAdLabel(String key, String value) {
        StreamsenseClipLabels clipLabels = data.getAdLabels();
        clipLabels.addValue(key, value);
    }

    public void setAdLabels(Map<String, String> labels) {
        StreamsenseClipLabels clipLabels = data.getAdLabels();
        clipLabels.addValues(labels);
    }

    @Override
    protected StreamsenseData loadDataFromConfig() {
        return Config.getConfig().streamsenseData;
    }

    @Override
    protected void cleanup() {
        LogManager.log(LOG_TAG, "cleanup()");
        // An open session is ended first, so its end notification goes out while the shared
        // instance still exists.
        if (sessionStarted) {
            trackFinish();
        }
        Analytics.notifyExitForeground();
        Analytics.notifyUxInactive();
        if (streamSense != null) {
            // The library state is reset before the field is cleared, so the instance is not left
            // with an open session.
            streamSense.reset();
        }
        // With the field null, the event methods return early until init() runs again.
        streamSense = null;
    }

    @Override
    public String getExternalLibVersion() {
        return Analytics.getVersion();
    }

    /**
     * Builds the publisher configuration from the app data, adds it as a client and starts the
     * library with the application context.
     */
    public static void onApplicationCreate(StreamsenseAppData appData, Context appContext) {
        PublisherConfiguration pubConfig = new PublisherConfiguration.Builder()
                .publisherId(appData.getPublisherId())
                .publisherSecret(appData.getPublisherSecret())
                .applicationName(appData.getAppName())
                .applicationVersion(appData.getAppVersion())
                .build();
        Analytics.getConfiguration().addClient(pubConfig);
        Analytics.start(appContext);
        Log.d("ComscoreStreamsenseAMP", "Invoked ComscoreStreamsenseAnalyticsTracker.onApplicationCreate(), calling com.comscore.Analytics.start() with context " + appContext);
        // Set only after Analytics.start returns, so init() cannot pass its check if start throws.
        appInitDone = true;
    }

    private Map<String, String> buildPersistentLabels( StreamsensePersistentLabels persistentLabels ) {
        if( persistentLabels == null ) {
            return new HashMap<String, String>();
        }
        Map<String, String> labels = persistentLabels.getValues();

        // Player-derived and fixed values are put over the configured ones and replace any
        // configured value under the same key.
        labels.put("ns_st_mp",   "Akamai AMP SDK Android");
        labels.put("ns_st_mv",   VERSION);
        labels.put("ns_st_br", str(mVideoPlayerView.getCurrentBitrate()) );
        labels.put("ns_st_ws",   "full");
        // ns_st_vo is "0" when the player is muted and "100" otherwise.
        labels.put("ns_st_vo",   MuteHelper.isMuted() ? "0" : "100");

        checkMissingMandatoryValues( persistentLabels, LOG_TAG, COMSCORE_NULL );
        // A new HashMap is returned, so changes the caller makes to it do not reach labels.
        return new HashMap<String, String>(labels);
    }

    private String str(long value) {
        return String.valueOf(value);
    }

    private Map<String, String> buildPlaylistLabels( StreamsensePlaylistLabels playlistLabels ) {
        if( playlistLabels == null ) {
            return new HashMap<String, String>();
        }
        Map<String, String> labels = playlistLabels.getValues();
        
        checkMissingMandatoryValues( playlistLabels, LOG_TAG, COMSCORE_NULL );
        return new HashMap<String, String>(labels);
    }
    /**
     * Builds the asset labels for content playback: content length, live flag, screen size,
     * stream URL, media type, segment number and classification type.
     * The clip number (ns_st_cn) is removed and a missing content id (ns_st_ci) defaults to "0".
     */
    private Map<String, String> buildClipLabels( StreamsenseClipLabels videoLabels ) {
        if( videoLabels == null ) {
            return new HashMap<String, String>();
        }
        Map<String, String> labels = videoLabels.getValues();
        // Player values override configured ones. For example, a 120-second VOD timeline gives
        // ns_st_cl "120000", and a live stream gives "0".
        labels.put( "ns_st_cl",        String.valueOf(getContentLength()) );
        labels.put( "ns_st_li",        mVideoPlayerView.isLive() ? "1" : "0" );
        labels.put( "ns_st_cs",        mVideoPlayerView.getWidth() + "x" + mVideoPlayerView.getHeight() );
        labels.put( "ns_st_cu",        mVideoPlayerView.getStreamUrl() );
        labels.put( "ns_st_ty",        mVideoPlayerView.isAudioOnly() ? "audio" : "video" );
        // Uses segmentNumber as it stands at this call, so content resumed after a mid-roll
        // carries the incremented value.
        labels.put( "ns_st_pn",        String.valueOf( segmentNumber ) );
        labels.put( "ns_st_tp",        "0" );
        // Order matters: the content id is defaulted after the player values are set, and ns_st_cn
        // is removed last, so it is absent even when configured.
        checkContentId( labels );
        addClassificationTypeForContent( labels );
        removeClipNumber( labels );

        // The check runs on the configured label group, not on the merged map.
        checkMissingMandatoryValues( videoLabels, LOG_TAG, COMSCORE_NULL );
        return new HashMap<String, String>(labels);
    }

    private void checkContentId( Map<String, String> labels ) {
        String contentId = labels.get( "ns_st_ci" );
        // A null id and an empty id are both treated as missing and replaced with "0".
        if( contentId == null  ||  contentId.isEmpty() ) {
            LogManager.error( LOG_TAG, "ContentID (ns_st_ci) not found, setting default value of `0`" );
            labels.put( "ns_st_ci", "0" );
        }
    }

    /**
     * For live assets, the length is 0.
     * If VOD, report Total Asset length in milliseconds.
     */
    private int getContentLength() {
        if( mVideoPlayerView.isLive() ) {
            return 0;
        }
        // The timeline duration is in seconds and is converted to milliseconds.
        int duration = mVideoPlayerView.getTimelineDuration();
        return duration * 1000;
    }

    /**
     * The classification type (ns_st_ct) identifies the type of content being played.
     * Characters 1-2 = "vc", for video content or "ac", for audio content
     * Live content is followed by "13".
     * VOD content is followed by "1" and the short/long form character
     * ("1" for short-form, "2" for long-form).
     */
    private void addClassificationTypeForContent( Map<String, String> labels ) {
        String type = getClassificationTypeForContent();
        LogManager.log( LOG_TAG, "ClassificationType (ns_st_ct) for Content: " + type );
        labels.put( "ns_st_ct", type );
    }

    /**
     * Audio-only live content gives "ac13". With the default limit, a 600-second video VOD gives
     * 600000 < 900000 and so "vc11", while a 3600-second one gives "vc12".
     */
    private String getClassificationTypeForContent() {
        String type = mVideoPlayerView.isAudioOnly() ?  "ac" : "vc";
        if( mVideoPlayerView.isLive() ) {
            type += "13";
            return type;
        }
        type += "1" + getShortLongFormChar();
        return type;
    }

    /**
     * Returns "1" for short-form and "2" for long-form VOD content.
     * Content shorter than the short/long form limit counts as short-form; the limit
     * can be changed with setShortLongFormLimitInMillis().
     */
    public String getShortLongFormChar() {
        return isShortForm() ?  "1" : "2";
    }

    private boolean isShortForm() {
        // Uses the stream duration, whereas the content length label uses the timeline duration.
        int durationSeconds = mVideoPlayerView.getStreamDuration();
        int durationMillis = durationSeconds * 1000;
        // The comparison is strict, so content of exactly 900 seconds counts as long-form under
        // the default limit.
        return durationMillis < SHORT_LONG_FORM_LIMIT_MILLIS;
    }

    private void removeClipNumber( Map<String, String> labels ) {
        labels.remove( "ns_st_cn" );
    }

    @Override
    public void trackSendToBackground() {
        LogManager.log(LOG_TAG, "trackSendToBackground()");
        // Uses the last position reported to the base class instead of reading the player, and
        // converts seconds to milliseconds.
        int millis = latestReportedPositionSeconds * 1000;
        doPause( millis );
        Analytics.notifyExitForeground();
        Analytics.notifyUxInactive();
    }

    @Override
    public void trackSendToForeground() {
        LogManager.log(LOG_TAG, "trackSendToForeground()");

        // the app may have been sent to background while paused, so only resume if playing
        trackResumeEvent();

        // The foreground and UX-active notifications are sent after the resume attempt.
        Analytics.notifyEnterForeground();
        Analytics.notifyUxActive();        
    }

    @Override
    public void trackPlayEvent() {
        // While an ad is playing, latestPlayIsAd makes the play carry ad labels instead of content
        // labels.
        doTrackPlayEvent( latestPlayIsAd );
    }

    /**
     * resumeContent also calls this with false to restart content tracking after an ad break.
     */
    public void doTrackPlayEvent(boolean isPlayingAd) {
        Analytics.notifyUxActive();
        if (!sessionStarted) {
            // The flag is set before the null check, so it is true even when no session could be
            // created; trackFinish or trackError clears it.
            sessionStarted = true;
            if (streamSense == null) {
                return;
            }

            streamSense.createPlaybackSession();
            LogManager.log(LOG_TAG, "streamSense.createPlaybackSession()");
        }

        if (streamSense == null) {
            return;
        }
        Map<String, String> labels = getAssetMetadata(isPlayingAd);
        // The asset is set on the session first, and then play is notified with the same labels.
        streamSense.getPlaybackSession().setAsset(labels);
        LogManager.log( LOG_TAG, "streamSense.getPlaybackSession().setAsset " + labels );

        streamSense.notifyPlay(labels);
        LogManager.log( LOG_TAG, "notifyPlay() " + labels );
    }


    /**
     * Notifies play at the current position, unless the player is paused.
     */
    @Override
    public void trackResumeEvent() {
        if (streamSense == null) {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackResumeEvent()");
            return;
        }

        // A paused player sends nothing, so returning a paused app to the foreground does not
        // report play.
        if (!mVideoPlayerView.isPaused()) {
            int millis = currentPositionMillis();
            streamSense.notifyPlay(millis);
            LogManager.log( LOG_TAG, "trackResumeEvent streamSense.notifyPlay " + millis);
        }
    }

    private Map<String, String> getAssetMetadata(boolean isPlayingAd) {
        // Ad labels are returned as stored, including what onAdsStarted added, without the clip
        // processing that content labels go through.
        if( isPlayingAd ) {
            StreamsenseClipLabels adLabels = getAdLabels();
            if( adLabels != null ) {
                return adLabels.getValues();
            }
        } else { // getting content assets
            StreamsenseClipLabels videoLabels = data.getVideoLabels();
            if( videoLabels != null ) {
                return buildClipLabels( videoLabels );
            }
        }

        // Reached only when the content labels are null, because getAdLabels never returns null.
        return new HashMap<String, String>();    // nothing found
    }
    
    @Override
    public void trackPauseEvent() {
        int millis = currentPositionMillis();
        doPause( millis );
    }

    private void doPause(int millis) {
        if (streamSense == null) {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackPauseEvent()");
            return;
        }
        streamSense.notifyPause( millis);
        LogManager.log( LOG_TAG, "streamSense.notifyPause " + millis);
    }

    @Override
    public void trackStopPlaying() {
        // A stop is reported as a pause, not an end, so the playback session stays open.
        trackPauseEvent();
    }

    @Override
    public void trackStartRebuffering() {
        if (streamSense == null) {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackStartRebuffering()");
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyBufferStart( millis);
        LogManager.log( LOG_TAG, "streamSense.notifyBufferStart " + millis);
    }

    @Override
    public void trackStopRebuffering() {
        if (streamSense == null) {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackStopRebuffering()");
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyBufferStop( millis);
        LogManager.log( LOG_TAG, "streamSense.notifyBufferStop " + millis);
    }

    @Override
    public void trackFinish() {
        // Cleared before the null check, so a later play always starts a new session.
        sessionStarted = false;
        if (streamSense == null) {
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyEnd( millis );
        LogManager.log( LOG_TAG, "trackFinish streamSense.notifyEnd " + millis );
    }

    @Override
    public void trackError(String errorMessage) {
        sessionStarted = false;
        if (streamSense == null) {
            return;
        }
        Map<String, String> labels = new HashMap<String, String>();
        // The error message is sent under ns_st_er alongside the current position.
        labels.put("ns_st_er", errorMessage);

        int millis = currentPositionMillis();
        streamSense.notifyError( millis,labels);
        LogManager.log( LOG_TAG, "streamSense.notifyError pos: " + millis + ", error: " + errorMessage );
    }

    @Override
    public void trackSeekStarted() {
        if (streamSense == null) {
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifySeekStart( millis);
        LogManager.log( LOG_TAG, "streamSense.notifySeekStart " + millis);
    }

    @Override
    public void trackSeekComplete() {
        if (streamSense == null) {
            return;
        }
        // Because && binds tighter than ||, this is true when the player is paused, or when an ad
        // is playing and ads are paused.
        boolean isPaused = mVideoPlayerView.isPaused() || latestPlayIsAd && adsPaused;
        if( isPaused ) {
            // if it's playing we can notifyPlay(currentMillis)
            // if it's paused, don't notifyPlay()!
            LogManager.log( LOG_TAG, "trackSeekComplete() while paused, not invoking any streamsense methods"  );
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyPlay( millis);
        LogManager.log( LOG_TAG, "trackSeekComplete streamSense.notifyPlay " + millis);
    }

    @Override
    public void trackVideoLoad() {
        if (streamSense == null) {
            return;
        }
        streamSense.notifyLoad();
        LogManager.log( LOG_TAG, "streamSense.notifyLoad()");
        // Reset after the load notification, so the first content segment of the new video reports
        // 1.
        segmentNumber = 1;
    }
    /**
     * The following methods are linked to listener events (state changes).
     */

    @Override
    public void onListenerRegistered() {
        LogManager.log( LOG_TAG, "onListenerRegistered()" );
    }

    @Override
    public void onAdsInitialized() {
        LogManager.log( LOG_TAG, "onAdsInitialized()" );
    }

    @Override
    public void onAdsStarted(final AdsInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        // The ad state is recorded before the null check, so later callbacks see it even without a
        // StreamingAnalytics instance.
        latestPlayIsAd = true;
        latestAd = adInfo;
        adsPaused = false;
        if (streamSense == null) {
            return;
        }
        StreamsenseClipLabels adLabels = getAdLabels();
        if( adLabels == null ) {
            return;
        }
        // The values are written into the stored ad label group and replace those of the previous
        // ad under the same keys.
        addValuesForAds( adInfo, adLabels );
        Map<String, String> labels = adLabels.getValues();
        streamSense.getPlaybackSession().setAsset( labels );
        LogManager.log( LOG_TAG, "onAdsStarted streamSense.getPlaybackSession().setAsset " + labels );
        streamSense.notifyPlay(labels);
        LogManager.log( LOG_TAG, "onAdsStarted streamSense.notifyPlay " + labels );

        // Incremented after notifyPlay, so the content resumed after this mid-roll, not the ad
        // itself, reports the higher segment number.
        if( adInfo.isMidroll() ) {
            segmentNumber++;
        }
    }

    /**
     * Creates and stores an empty group when none is configured, so this method never returns
     * null.
     */
    private StreamsenseClipLabels getAdLabels() {
        StreamsenseClipLabels clipLabels = data.getAdLabels();
        if( clipLabels == null ) {
            clipLabels = new StreamsenseClipLabels();
            data.setAdLabels( clipLabels );
        }
        return clipLabels;
    }

    private void addValuesForAds( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        addAdvertisementFlag( adInfo, clipLabels );
        addContentIdForAds( adInfo, clipLabels );
        addProgramTitleForAds( adInfo, clipLabels );
        addContentLengthForAds( adInfo, clipLabels );
        addClassificationTypeForAds( adInfo, clipLabels );
    }

    /**
     * Reports the ad flag (ns_st_ad) according to the position of the ad playback:
     * pre-roll , when ad is pre-roll.
     * mid-roll , when ad is mid-roll.
     * post-roll , when ad is post-roll.
     * 1 for any other position.
     */
    private void addAdvertisementFlag( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        if( adInfo == null ) {
            return;
        }

        String adPosition = convert( adInfo.adPosition );
        if( adPosition == null ) {
            return;
        }
        clipLabels.addValue("ns_st_ad", adPosition );
    }

    /**
     * PREROLL gives "pre-roll", MIDROLL "mid-roll", POSTROLL "post-roll", and any other constant
     * "1".
     */
    private String convert( AdPosition adPosition ) {
        switch( adPosition ) {
            case PREROLL:
                return "pre-roll";
            case MIDROLL:
                return "mid-roll";
            case POSTROLL:
                return "post-roll";
        }
        return "1";
    }

    private void addContentIdForAds( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        if( adInfo == null ) {
            return;
        }
        String contentId = adInfo.adId;
        // A missing ad id becomes "0", the same default checkContentId uses for content.
        if( contentId == null ) {
            // the parameter is required, so leave it at 0
            contentId = "0";
        }
        clipLabels.addValue("ns_st_ci", contentId );
    }

    private void addProgramTitleForAds( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        if( adInfo == null ) {
            return;
        }
        String programTitle = adInfo.name;
        if( programTitle == null ) {
            return;
        }
        clipLabels.addValue("ns_st_pr", programTitle );
    }

    private void addContentLengthForAds( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        if( adInfo == null ) {
            return;
        }
        // For example, a pod maximum of 30.5 seconds gives 30500. The cast drops any fraction of a
        // millisecond.
        int adLengthMillis = (int)(getAdLength( adInfo ) * 1000.0);
        clipLabels.addValue("ns_st_cl", String.valueOf( adLengthMillis ) );
    }

    private double getAdLength(AdsInfo adInfo) {
        // The pod's maximum duration is used when positive; otherwise the single ad's length is
        // used.
        if( adInfo.adPodMaxDuration > 0 ) {
            return adInfo.adPodMaxDuration;
        } else {
            return adInfo.length;
        }
    }

    private void addClassificationTypeForAds( AdsInfo adInfo, StreamsenseClipLabels clipLabels ) {
        if( adInfo == null ) {
            return;
        }
        String type = getClassificationTypeForAds( adInfo );
        LogManager.log( LOG_TAG, "ClassificationType (ns_st_ct) for ad: " + type );
        clipLabels.addValue( "ns_st_ct", type );
    }

    /**
     * "va" for video ads or "aa" for audio ads, followed by
     * "21" for live, or "1" and the 1-based ad position otherwise.
     */
    private String getClassificationTypeForAds( AdsInfo adInfo ) {
        String type = mVideoPlayerView.isAudioOnly() ?  "aa" : "va";
        if( mVideoPlayerView.isLive() ) {
            type += "21"; // live
            return type;
        }
        // The position number comes from the enum's declaration order, so reordering the
        // AdPosition constants changes the reported type.
        int adPosition = adInfo.adPosition.ordinal() + 1;
        type += "1" + adPosition;
        return type;
    }

    @Override
    public void onAdsPaused() {
        // Set before the null check, so trackSeekComplete can still see that the ad is paused.
        adsPaused = true;
        if (streamSense == null) {
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyPause( millis);
        LogManager.log( LOG_TAG, "onAdsPaused streamSense.notifyPause " + millis );
    }

    @Override
    public void onAdsEnded() {
        // Clearing these flags makes the next trackPlayEvent send content labels.
        latestPlayIsAd = false;
        adsPaused = false;
        if (streamSense == null) {
            return;
        }
        int millis = currentPositionMillis();
        streamSense.notifyEnd( millis );
        LogManager.log( LOG_TAG, "onAdsEnded streamSense.notifyEnd " + millis );
    }

    @Override
    public void onAdBreakEnded() {
        // Content tracking restarts when the whole break ends, not when each ad ends.
        resumeContent();
    }

    private void resumeContent() {
        // Does nothing if no ad has started since this tracker was created.
        if( latestAd == null ) {
            return;
        }
        // in postroll there isn't any need to restart tracking
        if( latestAd.isPostroll() ) {
            return;
        }

        LogManager.log( LOG_TAG, latestAd.adPosition + " onAdsEnded(); resuming content playback" );
        // Sends a content play with freshly built clip labels, including the updated
        // segmentNumber.
        doTrackPlayEvent( false ); // resume tracking for the content assets
    }

    private int currentPositionMillis() {
        // The position is read in whole seconds, so the reported milliseconds are always multiples
        // of 1000.
        int seconds = mVideoPlayerView.getCurrentTimelinePosition();
        return seconds * 1000;
    }

    public static long getShortLongFormLimitInMillis() {
        return SHORT_LONG_FORM_LIMIT_MILLIS;
    }

    /**
     * The new limit applies to every tracker from the next classification on, since isShortForm
     * reads it each time.
     */
    public static void setShortLongFormLimitInMillis(long shortLongFormLimit) {
        SHORT_LONG_FORM_LIMIT_MILLIS = shortLongFormLimit;
    }
}
