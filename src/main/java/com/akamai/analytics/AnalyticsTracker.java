/*
 * Binds an analytics tracker to one VideoPlayerView at a time and dispatches that view's events,
 * along with ad-plugin callbacks, to the track hooks. Binding works in order: unregister from the
 * old view, run cleanup if there was one, register on the new view, then call init. The
 * constructor calls loadDataFromConfig and, through binding, init, so both run before the
 * subclass's own field initializers and constructor body. A helper fills in missing mandatory
 * values in the data. Other helpers copy the data into a request map, one entry at a time through
 * an overridable addValue.
 */
package com.akamai.analytics;

import android.content.Context;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.config.data.GenericData;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.errors.IErrorsReporter;
import com.akamai.utils.LogManager;

import java.util.Map;

/**
 * The base of the analytics trackers. Once it knows a player view it listens to it, initializes the
 * tracker and turns the player's events and the ad plugins' callbacks into the track hooks, which do
 * nothing unless a tracker overrides them. It never vetoes a load.
 */
public abstract class AnalyticsTracker<T extends GenericData> implements IPlayerEventsListener, IAdsComponentListener {

    /**
     * The view this tracker listens to. It stays null until a non-null view is bound, and methods
     * that read the view need it set.
     */
    protected VideoPlayerView mVideoPlayerView;
    protected T data;
    protected boolean mEnabledReporting = true;
    /**
     * A start calls trackInit only while this is false. Nothing in this class sets it, so it stays
     * false unless something else changes it.
     */
    protected boolean isSessionInitialized = false;
    /**
     * Updated on every position event from the timeline position, even for live streams, where the
     * reported playhead is wall-clock seconds instead.
     */
    protected int latestReportedPositionSeconds = 0;

    /**
     * @param videoPlayerView the view to track at once, or null to get it through setVideoPlayerView
     * @param data            the tracker's data; null takes it from the configuration
     */
    protected AnalyticsTracker(VideoPlayerView videoPlayerView, T data, String logTag, String version) {
        // loadDataFromConfig runs here, during construction, only when no data is passed in.
        this.data = data != null ? data : loadDataFromConfig();
        LogManager.log(logTag, "Tracker version " + version);
        // A null view is ignored, which leaves the tracker unbound and init not yet called.
        setVideoPlayerView(videoPlayerView);
    }

    protected abstract void init();

    protected abstract T loadDataFromConfig();

    protected abstract void cleanup();

    public abstract String getExternalLibVersion();

    /**
     * Ends the previous view's session, listens to the view instead and initializes the tracker for it.
     */
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // Rebinding the same view does nothing, so init is not repeated. Null cannot be used to
        // unbind.
        if (videoPlayerView == null || videoPlayerView == mVideoPlayerView) {
            return;
        }
        removeFromPlayerListeners();
        // The first bind has no previous view and skips cleanup. Each later switch cleans up the
        // old session before init starts the new one.
        if (mVideoPlayerView != null) {
            cleanup();
        }
        mVideoPlayerView = videoPlayerView;
        mVideoPlayerView.addEventsListener(this);
        init();
    }

    public T getData() {
        return data;
    }

    /**
     * Unregisters and cleans up but keeps mVideoPlayerView. Passing that same view to
     * setVideoPlayerView afterwards returns early, without registering the listener again.
     */
    public void onDestroy() {
        removeFromPlayerListeners();
        cleanup();
    }

    protected void removeFromPlayerListeners() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.removeEventsListener(this);
        }
    }

    protected Context getOwner() {
        return mVideoPlayerView.getContext();
    }

    /**
     * @return seconds: the timeline position, or for live getPlayheadPositionForLive()
     */
    protected long getPlayheadPosition() {
        // Live streams report wall-clock time instead of the stream position.
        if (mVideoPlayerView.isLive()) {
            return getPlayheadPositionForLive();
        }
        return mVideoPlayerView.getCurrentTimelinePosition();
    }

    /**
     * @return the wall-clock time in seconds since the epoch
     */
    public long getPlayheadPositionForLive() {
        // Integer division truncates: 12,345,678 ms gives 12,345 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Puts the placeholder in the data for each mandatory key that has no value.
     */
    protected void checkMissingMandatoryValues(GenericData genericData, String logTag, String placeholder) {
        // A null or empty value counts as missing. The placeholder is written into the given data
        // itself, so later reads see it.
        for (String key : genericData.getMandatoryKeys()) {
            String value = genericData.getValue(key);
            if (value == null || value.isEmpty()) {
                LogManager.error(logTag, "Mandatory value " + key + " is missing, set to " + placeholder);
                genericData.putValue(key, placeholder);
            }
        }
    }

    protected void addValues(GenericData genericData, Map<String, String> map) {
        // Entries are copied in the data's insertion order through addValue, so a subclass can
        // filter or rename them there. A key already in the map is overwritten.
        for (Map.Entry<String, String> entry : genericData.getValues().entrySet()) {
            addValue(entry.getKey(), entry.getValue(), map);
        }
    }

    protected void addValue(String key, String value, Map<String, String> map) {
        map.put(key, value);
    }

    @Override
    public boolean onPlayerEvent(int eventType) {
        // Event types not listed here are ignored. The method returns true for every type.
        switch (eventType) {
            case PLAYER_EVENT_TYPE_POSITION_UPDATE:
                latestReportedPositionSeconds = mVideoPlayerView.getCurrentTimelinePosition();
                trackPositionUpdate(getPlayheadPosition());
                break;
            case PLAYER_EVENT_TYPE_LOAD_REQUESTED:
                trackVideoLoad();
                break;
            case PLAYER_EVENT_TYPE_STARTED:
                // trackInit, when it runs, always comes before trackStartPlaying for the same
                // start.
                if (!isSessionInitialized) {
                    trackInit();
                }
                trackStartPlaying(mVideoPlayerView.getStreamDuration(), mVideoPlayerView.isLive(),
                        mVideoPlayerView.getStreamUrl());
                break;
            case PLAYER_EVENT_TYPE_RESUME_REQUESTED:
                trackResumeEvent();
                break;
            case PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
                trackPauseEvent();
                break;
            case PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED:
                trackLogicalPauseIsComing();
                break;
            case PLAYER_EVENT_TYPE_RESUME_LOGICAL_REQUESTED:
                trackLogicalResumeIsComing();
                break;
            case PLAYER_EVENT_TYPE_STOP_PLAYING:
                trackStopPlaying();
                break;
            case PLAYER_EVENT_TYPE_FINISHED:
                trackFinish();
                break;
            case PLAYER_EVENT_TYPE_ERROR:
                trackError(getLastErrorMessage());
                break;
            case PLAYER_EVENT_TYPE_START_REBUFFERING:
                trackStartRebuffering();
                break;
            case PLAYER_EVENT_TYPE_END_REBUFFERING:
                trackStopRebuffering();
                break;
            // trackSeekComplete is reached both from this switch and from onPlayerExtendedEvent.
            case PLAYER_EXTENDED_EVENT_SEEKING_STARTED:
                trackSeekStarted();
                break;
            case PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED:
                trackSeekComplete();
                break;
            case PLAYER_EVENT_TYPE_SWITCH:
                trackABR();
                break;
            case PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE:
                trackFullScreen();
                break;
            case PLAYER_EVENT_APP_SENT_TO_BACKGROUND:
                trackSendToBackground();
                break;
            case PLAYER_EVENT_APP_SENT_TO_FOREGROUND:
                trackSendToForeground();
                break;
            case PLAYER_EVENT_APP_ON_DESTROY:
                trackOnDestroy();
                break;
        }
        return true;
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
        // Only the seek-success type is handled here, and arg1 and arg2 are not read.
        if (eventType == PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED) {
            trackSeekComplete();
        }
        return true;
    }

    private String getLastErrorMessage() {
        // For example, code 3 with an exception message "timeout" gives "Error code 3: timeout".
        // With no exception, or the NO_EXCEPTION marker, the message is just "Error code 3".
        String message = "Error code " + mVideoPlayerView.getLastErrorCode();
        Exception exception = mVideoPlayerView.getLastException();
        if (exception != null && exception != IErrorsReporter.NO_EXCEPTION) {
            message += ": " + exception.getMessage();
        }
        return message;
    }

    // Player hooks

    public void trackInit() {
    }

    public void trackVideoLoad() {
    }

    /**
     * Playback has started; by default a play event.
     */
    public void trackStartPlaying(int duration, boolean isLive, String streamUrl) {
        // The default ignores the arguments. An override that does not call super loses the play
        // event.
        trackPlayEvent();
    }

    public void trackPositionUpdate(long position) {
    }

    public void trackPlayEvent() {
    }

    public void trackPauseEvent() {
    }

    public void trackLogicalPauseIsComing() {
    }

    public void trackLogicalResumeIsComing() {
    }

    /**
     * Playback has resumed; by default a play event.
     */
    public void trackResumeEvent() {
        // Resumes and starts both arrive at trackPlayEvent unless one of them is overridden.
        trackPlayEvent();
    }

    public void trackStopPlaying() {
    }

    public void trackFinish() {
    }

    public void trackError(String errorMessage) {
    }

    public void trackStartRebuffering() {
    }

    public void trackStopRebuffering() {
    }

    public void trackSeekStarted() {
    }

    public void trackSeekComplete() {
    }

    public void trackABR() {
    }

    public void trackFullScreen() {
    }

    public void trackSendToBackground() {
    }

    public void trackSendToForeground() {
    }

    public void trackOnDestroy() {
    }

    // Ad hooks

    public void trackPauseContentRequested() {
    }

    public void trackResumeContentRequested() {
    }

    public void trackAdsLoaded(AdsCount adsCount) {
    }

    public void trackAdsStarted(AdsInfo adsInfo) {
    }

    public void trackAdsPaused() {
    }

    public void trackAdsResumed() {
    }

    public void trackAdsEnded() {
    }

    public void trackAdsError(String error) {
    }

    public void trackAdsPlayheadUpdate(int seconds) {
    }

    public void trackAdsTrackProgress(int progress) {
    }

    // IAdsComponentListener: the ad plugins' callbacks go to the ad hooks

    @Override
    public void onAdsLoaded(AdsCount adsCount) {
        // Each ad callback below forwards its argument unchanged to the matching ad hook.
        trackAdsLoaded(adsCount);
    }

    @Override
    public void onAdsStarted(AdsInfo adsInfo) {
        trackAdsStarted(adsInfo);
    }

    @Override
    public void onAdsPaused() {
        trackAdsPaused();
    }

    @Override
    public void onAdsResumed() {
        trackAdsResumed();
    }

    @Override
    public void onAdsEnded() {
        trackAdsEnded();
    }

    @Override
    public void onAdsError(String error) {
        trackAdsError(error);
    }

    @Override
    public void onAdsPlayheadUpdate(int seconds) {
        trackAdsPlayheadUpdate(seconds);
    }

    @Override
    public void onAdsTrackProgress(int progress) {
        trackAdsTrackProgress(progress);
    }

    @Override
    public void onPauseContentRequested() {
        trackPauseContentRequested();
    }

    @Override
    public void onResumeContentRequested() {
        trackResumeContentRequested();
    }

    /**
     * Break starts and ends, taps and generic ad events are dropped here, and they have no hook a
     * subclass could override.
     */
    @Override
    public void onAdBreakStarted() {
    }

    @Override
    public void onAdBreakEnded() {
    }

    @Override
    public void onAdsTapped() {
    }

    @Override
    public void onAdEvent() {
    }
}
