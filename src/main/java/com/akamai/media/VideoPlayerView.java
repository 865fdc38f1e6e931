/*
 * Provides the shared base for a video player drawn on a GL surface. Subclasses do the decoding,
 * seeking and bitrate work behind the abstract methods, while this class keeps the current media
 * resource, audio focus, mute state, listeners and diagnostics. A playback request goes through
 * play or playAudio into doPlay, which stores the resource, asks for audio focus and unmutes.
 * Subclasses report progress through fireEvent, which calls the event listeners directly, posts
 * the event code to a main-thread handler for progress-bar, tracker and focus work, and registers
 * or unregisters the noisy-audio receiver. Timeline getters pass stream positions through the
 * shared TimelineData so that ad segments are left out.
 */
package com.akamai.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.akamai.ads.AlternativeTimelineListener;
import com.akamai.ads.TimelineData;
import com.akamai.config.Config;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.audio.AudioFocusManager;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.elements.loaders.DASHFactoryLoader;
import com.akamai.media.elements.loaders.HLSFactoryLoader;
import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.elements.loaders.PMDFactoryLoader;
import com.akamai.media.elements.loaders.SmoothStreamingFactoryLoader;
import com.akamai.media.errors.IErrorBeacon;
import com.akamai.media.errors.IErrorsReporter;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.media.hls.LRUCache;
import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.tracker.AMPTracker;
import com.akamai.utils.AbortListener;
import com.akamai.utils.LicenseManager;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base; the IMuteable methods forward to MuteHelper with this view as the target, so mute
 * state is applied through that helper rather than held here.
 */
public abstract class VideoPlayerView extends GLSurfaceView implements IMuteable {
    private static final String TAG = "VideoPlayerView";
    @Deprecated
	public static final String VERSION_2 = "6.111.e8";

    /**
     * Values for mFullscreenMode; isFullScreen treats every value other than FULLSCREEN_MODE_NONE
     * as full screen, including values outside this set.
     */
    public static final int FULLSCREEN_MODE_NONE = 0x01;
    public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO = 0x02;
    public static final int FULLSCREEN_MODE_TOTAL = 0x03;

    public static final int MEDIA_VIDEO_QUALITY_LOW = 0x00;
    public static final int MEDIA_VIDEO_QUALITY_MEDIUM = 0x01;
    public static final int MEDIA_VIDEO_QUALITY_HIGH = 0x02;
    public static final int MEDIA_VIDEO_QUALITY_AUTO = 0x03;

    public static final int MEDIA_REBUFFERING_MODE_MANUAL = 0;
    public static final int MEDIA_REBUFFERING_MODE_AUTOMATIC = 1;

    public static final int HLS_STARTING_ALGORITHM_AKAMAI      = 0;
    public static final int HLS_STARTING_ALGORITHM_APPLE   = 1;

    public static final int NETSESSION_MODE_DISABLED = 0;
    public static final int NETSESSION_MODE_ALLOWED = 1;
    public static final int NETSESSION_MODE_REQUIRED = 2;

    public static final int DROP_WRONG_TIMESTAMP_PACKETS_NEVER = 0;
    public static final int DROP_WRONG_TIMESTAMP_PACKETS_ONLY_VOD = 1;
    public static final int DROP_WRONG_TIMESTAMP_PACKETS_ALWAYS = 2;

    public static final int ERROR_SUCCESS                              = 0x00;
    public static final int ERROR_NETWORK_UNAVAILABLE                  = 0x01;
    public static final int ERROR_NETWORK_RESOURCE_DONT_EXIST          = 0x02;
    public static final int ERROR_NETWORK_SECURITY_ISSUE               = 0x03;
    public static final int ERROR_FORMAT_UNKNOWN                       = 0x04;
    public static final int ERROR_RESOURCES_ISSUE                      = 0x05;
    public static final int ERROR_TS_SEGMENT_INVALID                   = 0x06;
    public static final int EXO2_ERROR_BASE                   = 0x07;

    /**
     * Set through sendAbortRequest; abortPlayback() clears it again before it notifies
     * abortListener.
     */
    protected boolean abortPlayback;
    protected AbortListener abortListener;
    protected int mFullscreenMode = FULLSCREEN_MODE_KEEP_ASPECT_RATIO;
    /**
     * Copy-on-write, so fireEvent can iterate while a listener adds or removes listeners; each
     * loop works on the list as it was when the loop began.
     */
    private List<IPlayerEventsListener> mListeners = new CopyOnWriteArrayList<IPlayerEventsListener>();
    /**
     * Plain list with no duplicate check: a listener passed twice to setSegmentInfoListener
     * receives every segment event twice.
     */
    private ArrayList<ISegmentInfoListener> mSegmentInfoListeners = new ArrayList<ISegmentInfoListener>();
	protected boolean mLoadWasInterruptedByPlugin = false;
    protected boolean mNeedToRestorePlayingVideo = false;
    protected boolean mResumingAfterActivityResume = false;
    protected boolean mAutomaticResume = false;
    /**
     * Set when a duckable focus loss lowered the volume; the next focus gain unmutes and clears
     * it.
     */
    protected boolean shouldUnMuteAfterDucking = false;
    /**
     * Set on full or transient focus loss; a later focus gain resumes playback only when this is
     * set and the player is paused.
     */
    protected boolean lostFullAudioFocus = false;
    protected int mLastPlayingPosition = -1;
    private LogManager.Logs logger;

    protected View mProgressBar = null;
	protected LicenseManager mLicenseManager;
	protected String mLicense = "";

    protected Context mContext = null;
    protected Context bindingContextForReceivers;
    public MediaResource mMediaResource;

    private String mServerIp = "";
    /**
     * Default port until loadServerParameters replaces it with the URL's port, which java.net.URL
     * reports as -1 when the URL names none.
     */
    private int mServerPort = 80;

    protected int mDropFramesCount = 0;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int scaledWidth = 0;
    protected int scaledHeight = 0;
    protected int rawWidth = 0;
    protected int rawHeight = 0;
    protected int mVideoContainerWidth = 0;
    protected int mVideoContainerHei = 0;
    /**
     * Starts at -1, the same value as BANDWIDTH_NOT_REPORTED, until a subclass stores a
     * measurement.
     */
    protected int mLastReportedBandwidth = -1;
    private Surface surface;

    protected int mLastErrorCode = 0;
    protected int mLastHttpErrorCode = 0;
    /**
     * Reset to NO_EXCEPTION at the start of each doPlay, so it only describes the current playback
     * attempt.
     */
    protected Exception mLastException = IErrorsReporter.NO_EXCEPTION;

    protected boolean isDVREnabled = false;

    protected boolean reactToAudioFocusInTheBackground = false;

    /**
     * Converts between stream positions that include ad segments and content-only timeline
     * positions; created in initialize and used by every timeline getter.
     */
    protected TimelineData timelineData;

    /**
     * Optional; when it is null, validateTriggeringErrorBeacon ignores every event.
     */
    private IErrorBeacon errorBeacon;

    public IErrorBeacon getErrorBeacon() {
        return errorBeacon;
    }

    public void setErrorBeacon(IErrorBeacon errorBeacon) {
        this.errorBeacon = errorBeacon;
    }

    public void setBindingContextForReceivers(Context bindingContextForReceivers) {
        this.bindingContextForReceivers = bindingContextForReceivers;
    }

    public void setLogger(LogManager.Logs logger) {
        this.logger = logger;
    }

    /**
     * Without a logger set through setLogger, entries are dropped.
     */
    public void log(String entry) {
        if (logger!=null) {
            logger.log(entry);
        }
    }

    /**
     * Only stores the flag and the listener. abortPlayback() later calls the listener without a
     * null check, so a non-null listener must be passed here before that runs.
     */
    public void sendAbortRequest(boolean abortPlayback, AbortListener abortListener) {
        setAbortPlayback(abortPlayback);
        setAbortListener(abortListener);
    }

    private  void setAbortListener(AbortListener abortListener)
    {
        this.abortListener = abortListener;
    }
    private boolean isAdPlaying;
    public boolean isAdPlaying() {
        return isAdPlaying;
    }
    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }
    private  void setAbortPlayback(boolean abortPlayback)
    {
        this.abortPlayback =  abortPlayback;
    }
	protected  Boolean mDebuggingActive = false;
	protected  String mDebugUrl;

	public OctoshapeAdapter octoAdapter;
	protected  OctoSystemBuilder osb;

    private AudioFocusManager audioFocusManager;
    private BecomingNoisyReceiver myNoisyAudioStreamReceiver;
    private IntentFilter intentFilter;

    /**
     * Both constructors create the tracker before initialize, so it exists before mUIEventsHandler
     * can process any event.
     */
    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ampTracker = new AMPTracker(VERSION_2);
        initialize(context);
    }

    public VideoPlayerView(Context context) {
        super(context);
        ampTracker = new AMPTracker(VERSION_2);
        initialize(context);
    }

    //init the common members
    protected void initialize(Context context)
    {
        mContext = context;
        // The focus manager created here is the one that requestAudioFocus, stopAudioFocus and the
        // focus listener all share.
        audioFocusManager = new AudioFocusManager(mContext);
        timelineData = new TimelineData();
        //Make sure we don't have not relevant data from previous playbacks
        LRUCache.getInstance().clear();
        // LRUCache is a process-wide singleton, so constructing any player view clears its cached
        // data for every instance.
        mLicenseManager = new LicenseManager(mContext);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setTimelineListener(AlternativeTimelineListener alternativeTimelineListener) {
        timelineData.setTimelineListener(alternativeTimelineListener);
    }

    public void useContentTimeline(boolean useContentData) {
        timelineData.setUseContentData(useContentData);
    }

	/**
	 * Delegates with position -1, the same default that playAudio uses.
	 */
	public void play(MediaResource media) { play(media, -1); }

    public void play(MediaResource media, int position) {
	    doPlay(media);
    }

    public void playAudio(MediaResource media) { playAudio(media, -1); }

    public void playAudio(MediaResource media, int position) {
        doPlay(media);
    }

    /**
     * Shared by play and playAudio. It clears the last exception, stores the resource and asks for
     * audio focus, which does nothing if a request is already outstanding. It then resets the
     * debug log when debugging is on and unmutes through MuteHelper.
     */
    private void doPlay(MediaResource media) {
        mLastException = IErrorsReporter.NO_EXCEPTION;
        mMediaResource =  media;
        requestAudioFocus();
        if (mDebuggingActive)
            Utils.resetLog();
        // Unmuting comes last here, so the mute in playMuted, which runs after play returns,
        // decides the final state.
        unmute();
    }
    
    public abstract TrackGroupArray getAvailableAudioTracks();

    public abstract void switchAudioTrack(int pos);

    public abstract int getCurrentAudioTrackIndex();

	/**
	 * Releases audio focus; the FINISHED event also releases it through mUIEventsHandler.
	 */
	public void stop() {
        stopAudioFocus();
    }

	public abstract void pause();

	public void resumeAndRequestAudioFocus() {
        requestAudioFocus();
        resume();
    }

    public abstract void resume();

    public void signalLogicalPause() {
        // VoD Logical Pause Feature method - should be implemented in subclasses to support the Feature
        return;
    }

    public void signalLogicalResume() {
        // VoD Logical Pause Feature method - should be implemented in subclasses to support the Feature
        return;
    }

	public abstract void seek(int position);
    public abstract void seekToLive();
	public abstract void switchBitrateUp() throws Exception;
    public abstract void switchBitrateDown() throws Exception;
	public abstract void setMaxBitrate(int kbits);
	public abstract void setBitrateToPlay(int kbits) throws Exception;
	public abstract void setStartingBitrateIndex(int index);
	public abstract int getBitratesCount();
	public abstract int getBitrateByIndex(int kbits);
	public abstract int getIndexByBitrate(int kbits);

	/**
	 * The base version accepts every index; subclasses can narrow this.
	 */
	public  Boolean isBitrateSupported(int iBitrateIndex)
	{
		return true;
	}
    public abstract boolean isPlaying();
    public abstract boolean isPaused();
    public abstract boolean isError();
    public abstract boolean isFinished();
    public abstract boolean isSeeking();
    public abstract boolean isAudioOnly();

    public boolean isFullScreen() {
        return FULLSCREEN_MODE_NONE != mFullscreenMode;
    }

    public abstract boolean isLive();

    public boolean isPlaybackProcessInterrupted() {return mLoadWasInterruptedByPlugin;}

    public boolean isResumingAfterActivityResume() {
        return mResumingAfterActivityResume;
    }

    @Deprecated
	public int getTimePosition() {
        return getCurrentStreamPosition();
	}

    /**
     * @return the current position of the playing stream including the ad segments.
     */
    public abstract int getCurrentStreamPosition();

    /**
     * @return the current position of the playing stream timeline. That means the ad segments does not added.
     */
    public int getCurrentTimelinePosition() {
        // Converts the subclass's stream position, which counts ad segments, into content time
        // through timelineData.
        return timelineData.getTimelinePosition(getCurrentStreamPosition());
    }

    /**
     * Returns a playback position in the wrapped stream count as timeline position
     * @param atContentPosition content-only timestamp
     * @return the calculated play back position
     */
    public int getTimelineStreamPosition(int atContentPosition) {
        // Reverse mapping: it takes a content-only position and returns where that point falls in
        // the stream, ads included.
        return timelineData.getStreamPosition(atContentPosition);
    }

    @Deprecated
	public long getTimePositionMS() {
		return getCurrentStreamPositionMS();
	}

    /**
     * @return the current position in ms of the playing stream including the ad segments.
     */
    public abstract long getCurrentStreamPositionMS();

    /**
     * @return the current position of the playing stream timeline in ms. That means the ad segments does not added.
     */
    public int getCurrentTimelinePositionMS() {
        // Built from whole seconds, so the precision is one second. For example, a timeline
        // position of 12 returns 12000 even when the stream is at 12.9 s.
        return getCurrentTimelinePosition()*1000;
    }

    public abstract Date getCurrentStreamPositionAsDate();
    public abstract int getPositionInDVR();
    public abstract long getDVRLength();

    public long getLastPTS() {
        return 0;
    }

    public void setAdjustTimestamps(boolean value) {}

    public void setDisableDynamicAudioFeature(boolean bInValue)
	{
		return;
	}

	public  void setDropWrongTimestampPacketsMode(int iMode) { }

    private boolean isInBackground = false;
    
    public boolean isInBackground()
    {
    	return isInBackground;
    }

    /**
     * Clears the background flag before asking for focus, so reactToAudioFocus lets focus
     * callbacks through again. It then reapplies the stored mute state to this view.
     */
    public void onResume()
    {
        isInBackground = false;
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_APP_SENT_TO_FOREGROUND);
        requestAudioFocus();
        MuteHelper.setCurrentMuteState(this);

    }

    /**
     * Keeps audio focus. While isInBackground is true, the focus listener ignores changes unless
     * setReactToAudioFocusInTheBackground(true) was called.
     */
    public void onPause()
    {
        isInBackground = true;
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_APP_SENT_TO_BACKGROUND);
    }

    /**
     * Listeners receive APP_ON_DESTROY before the list is cleared. mContext is null afterwards, so
     * getCaptioningManager must not be called after this.
     */
    public void onDestroy()
    {
    	Config.getConfig().clearConfig();
        mContext = null;
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_APP_ON_DESTROY);
        mListeners.clear();
    }

	public abstract String getStreamsInfo();
    public int getVideoWidth() { return mVideoWidth; }
    public int getVideoHeight() { return mVideoHeight; }
	@Deprecated
	public int getDuration()
	{
		return getStreamDuration();
	}

    /**
     * @return Stream duration with ads
     */
    public abstract int getStreamDuration();

    /**
     *
     * @return Timeline Duration without ads
     */
    public int getTimelineDuration() {
        // Removes ad time from the full stream duration with the same mapping that
        // getCurrentTimelinePosition uses.
        return timelineData.getTimelinePosition(getStreamDuration());
    }

    /**
     * The base version returns -1, so isCurrentBitrateNotReported is true unless a subclass
     * overrides this.
     */
    public long getCurrentBitrate(){ return BITRATE_NOT_REPORTED; }

    public abstract void setFullScreenMode(int fullscreenMode);
    public abstract void setFullScreen(boolean fullscreen);
    public int getFullScreenMode() { return this.mFullscreenMode;}

    public abstract int getBufferingPercentage();
    public void setRebufferingMode(int iInMode) { }
    public void setRebufferingSize(int iInRebufferSize) { }
    /**
     * Duplicates, detected by contains and therefore by equals, are only logged. A null listener
     * is rejected with an error log.
     */
    public void addEventsListener(IPlayerEventsListener listener) {
        if (listener != null) {
            boolean isAlreadyContained = mListeners.contains(listener);
            if (isAlreadyContained) {
                LogManager.log(TAG,"IPlayerEventsListener is already added " + listener); 
            } else {
                mListeners.add(listener);
            }
        } else {
            Log.e(TAG,"IPlayerEventsListener Error: Listener cannot be null");
        }
    }
    public void removeEventsListener(IPlayerEventsListener listener){ mListeners.remove(listener); }

    /**
     * Adds without checking for duplicates; see mSegmentInfoListeners.
     */
    public void setSegmentInfoListener(ISegmentInfoListener listener){ mSegmentInfoListeners.add(listener);  }
    public void removeSegmentInfoListener(ISegmentInfoListener listener){ mSegmentInfoListeners.remove(listener); }
	public abstract int getBitratesSwitchesUp();
    public abstract int getBitratesSwitchesDown();
    public abstract int getRebuffers();
    public abstract double getRebufferingTime();
	public float getFPS(){return FPS_NOT_REPORTED;}
    @Deprecated
	public float getAvgFPS() {return getFPS();}
    @Deprecated
	public float getEncodedFPS() {return getFPS();}
    /**
     * Classifies the stream by the type of the resource's loader. With no resource, or a loader of
     * any other type, the result is "Unknown".
     */
    public final String getProtocol() {
        String res = "Unknown";
        if (mMediaResource != null) {
            IFactoryLoader loader = mMediaResource.getLoader();
            if (loader instanceof HLSFactoryLoader) {
                res = "HLS";
            } else if (loader instanceof DASHFactoryLoader) {
                res = "DASH";
            } else if (loader instanceof SmoothStreamingFactoryLoader) {
                res = "Smooth Streaming";
            } else if (loader instanceof PMDFactoryLoader) {
                res = "PMD";
            }
        }
        return res;
    }

    public final String getServerIp(){return mServerIp; }
    public final int getServerPort(){return mServerPort;}
    public final int getLastHttpErrorCode() {return mLastHttpErrorCode;}
    public final Exception getLastException() {return mLastException;}
    public  int getLastMeasuredBandwidth(){return mLastReportedBandwidth;}

    public static final int BITRATE_NOT_REPORTED = -1;
    public static final int FPS_NOT_REPORTED = -1;
    public static final int BANDWIDTH_NOT_REPORTED = -1;

    public void setDropFrames(boolean value) {
       return;
    }
    
    public void setVideoQuality(int iInQuality) {    }

    public void setAvoidAudioOnlyStreams(boolean bInValue) { }

    public void setUseBufferingWhenStarting(boolean useBufferingWhenStarting) {}

    public  void setHLSStartingAlgorithm(int mode) {}
	public final void setLogEnabled(boolean bEnabled) {
	    LogManager.setLogEnabled(bEnabled);
    }

    public void setUseMultiThread(boolean bMultiThread){
    }

    public abstract void setManualSwitching(boolean bManualSwithing);
    public void setAvoidIncompatibleVideoProfiles(boolean bInValue){}
    public void setAvoidIncompatibleVideoResolutions(boolean bInValue) {}

    public void setAutoResume(boolean enable)
    {
    	this.mAutomaticResume = enable;
    }
    
    public abstract long getBytesLoaded();

    protected AMPTracker ampTracker;
    
    @Deprecated
    public String about(){
        return "Android AMP SDK - v" + VERSION_2;
    }
    
    public final void setProgressBarControl(View v)
    {
        mProgressBar = v;
    }
    public final View getProgressBarControl()
    {
    	return mProgressBar;
    }

    public final void setDebugUrl(String debugUrl)
    {
		mDebugUrl = debugUrl;
    }

    public final void setDebugingActive(Boolean active)
    {
		mDebuggingActive = active;
    }

	/**
	 * A null argument keeps the previous licence, which starts as an empty string; the
	 * PLAY_REQUESTED handler passes the value to the tracker.
	 */
	public final void setLicense(String pLicense) {
	    if (pLicense != null) {
	        mLicense = pLicense;
	    }
	}
	public final String getLicensePackageName() { return mLicenseManager.getLicensePackageName(); }
	public final Date   getLicenseExpirationDate() { return mLicenseManager.getLicenseExpirationDate(); }
    public String getVersionDescription() { return "Java Lib Version: " + VERSION_2; }


    public void setDefaultAudioConfig(int sample_rate, int channels){ }

    /**
     * Returns an empty string instead of null when no resource is set.
     */
    public final String getStreamUrl(){
        if (mMediaResource!=null)
            return mMediaResource.getResourceUrl();
        else
            return "";
    }

    public final MediaResource getMediaResource(){ return mMediaResource; }
    public final int getLastErrorCode(){ return mLastErrorCode; }

    /**
     * Returns {0,0} when the view lookup throws, so callers get a two-element array on both paths.
     */
    public final int[] getLocationOnScreen(){
        try {
            int[] videoLocation = new int[2];
            super.getLocationOnScreen(videoLocation);
            return videoLocation;
        } catch (Exception ex)
        {
            return new int[] {0,0};
        }
    }

    public void clearRenderBuffer(){}

    /**
     * Matches the (int, String, int) overload, so progress goes to the segment info listeners and
     * not to the event listeners.
     */
    public final void onSegmentProgress(String url, int progress)
    {
        fireExtendedEvent(2, url, progress);
    }

    public String getCurrentSegmentUrl()
    {
        return null;
    }


	public abstract long toUTC(int relativeTime);
	public abstract long fromUTC(int UTCtime);

	public abstract void setVideoBufferSize(int nFrames);

	public void setForceFormatChange(boolean bInValue)
	{

	}
	public void setHardwareSeekingProtection(boolean bInValue)
	{
	
	}

	public void setOctoSystemBuilder(OctoSystemBuilder osbParam)
	{
		osb = osbParam;
	}
	public void setAkamaiAlgorithmValue(int iAlgorithmValue)
	{
	
	}

    public abstract void setNetSessionMode(int iMode);
	/**
	 * Live streams report the current wall clock in UTC seconds rather than a stream offset, and
	 * VOD streams report getCurrentStreamPosition. For example, currentTimeMillis of 5250 yields
	 * 5.
	 */
	public long getPlayheadPosition() {
		
		// Live return UTC time
		if(isLive()){
			long currentUtcSeconds = System.currentTimeMillis()/1000;
			return currentUtcSeconds;
		}
		else {
			int playbackSeconds = getCurrentStreamPosition();
			return playbackSeconds;
		}
	}
	
	
	public void setForceOMXdecoding(boolean value)
	{
		//Do nothing
	}
	public int getDropFramesCount()
	{
		return mDropFramesCount;
	}


// Lightweight Media Manager (Mute/Unmute)
    public boolean isMuted(){
        return MuteHelper.isMuted();
    }

    @Override
    public void mute(){
        MuteHelper.mute(this);
    }

    @Override
    public void unmute(){
        MuteHelper.unmute(this);
    }

    @Override
    public void setVolume(float volume){
        MuteHelper.setVolume(this, volume);
    }

    /**
     * Lets a caller set either state with one call instead of choosing between mute and unmute.
     */
    public void setMuteState(boolean isMuted){
        MuteHelper.setMuteState(this, isMuted);
    }

    /**
     * Playback starts first and mute follows; doPlay unmutes, so swapping these calls would leave
     * the stream unmuted.
     */
    public void playMuted(MediaResource media){
        play(media);
        mute();
    }

    public void playMuted(MediaResource media, int position){
        play(media, position);
        mute();
    }

    public void enableDVRfeatures(boolean enabled){
        isDVREnabled = enabled;
    }

	public Map<String,List<String>> getResponseHeader(){
		return null;
	}

    /**
     * Depends on mContext, which onDestroy sets to null.
     */
    public CaptioningManager getCaptioningManager() {
        return (CaptioningManager) mContext.getSystemService(Context.CAPTIONING_SERVICE);
    }

    public void setReactToAudioFocusInTheBackground(boolean reactToAudioFocusInTheBackground) {
        this.reactToAudioFocusInTheBackground = reactToAudioFocusInTheBackground;
    }

    /**
     * Returns true whenever background reaction is enabled; otherwise it returns true only while
     * the view is in the foreground.
     */
    private boolean reactToAudioFocus() {
        if (reactToAudioFocusInTheBackground) {
            return reactToAudioFocusInTheBackground;
        }
        else
            return !isInBackground; //if the player is in the background, don't react to audio focus.
    }

    /**
     * The guard stops repeated play, resume and onResume calls from requesting focus while a
     * request is outstanding. Each new request gets a fresh listener from getAudioFocusListener.
     */
    private void requestAudioFocus() {
        if(!audioFocusManager.isAudioFocusRequested()) {
            audioFocusManager.requestAudioFocus(getAudioFocusListener());
        }
    }

    private void stopAudioFocus() {
        audioFocusManager.abandonAudioFocus();
    }

    private boolean isAudioFocusGained(){
        return audioFocusManager.isAudioFocusGranted();
    }

    /**
     * Bound to the main looper, so progress-bar changes run on the UI thread whatever thread
     * called fireEvent. These messages are handled after fireEvent has already called its
     * listeners directly.
     */
    private Handler mUIEventsHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED:
                    // Releases focus when playback finishes; a later play requests it again
                    // through doPlay.
                    stopAudioFocus();
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED:
                    ampTracker.trackEvent("ready");
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED:
                    // No progress bar is shown when mLoadWasInterruptedByPlugin is set, even
                    // though a load was requested.
                    if (mProgressBar != null && !mLoadWasInterruptedByPlugin) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case IPlayerEventsListener.PLAYER_EVENT_TYPE_PLAY_REQUESTED:
                    // The licence and package name are handed to the tracker before the create
                    // event is tracked.
                    ampTracker.setLicense(mLicense, mLicenseManager.getLicensePackageName());
                    ampTracker.trackEvent("create");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the event code to the main-thread handler, which does the audio focus, tracking and
     * progress-bar work. Every listener is called, even after one returns false, and the result
     * is true only when all of them return true. The noisy-audio receiver and the error beacon
     * are then updated for every event, with or without listeners.
     */
    public final boolean fireEvent(int iEventType)
	{
        mUIEventsHandler.sendEmptyMessage(iEventType);
		boolean bRes = true;
		// Storing the result in b first keeps every listener called; writing bRes &&
		// l.onPlayerEvent(...) would skip the remaining listeners after the first false.
		for (IPlayerEventsListener l: mListeners) {
            boolean b = l.onPlayerEvent(iEventType);
            bRes = bRes && b;
        }
        // Runs after the listeners for every event type; only PLAY_REQUESTED and STOP_PLAYING
        // change the receiver.
        handleBecomeNoisyReceiver(iEventType);
        validateTriggeringErrorBeacon(iEventType);
        return bRes;
	}

    // Notifies the error beacon about errors and about playback getting back to normal
    private void validateTriggeringErrorBeacon(int iEventType) {
        // Without a beacon, events pass through unreported.
        if (errorBeacon==null) {
            return;
        }
        if (IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR == iEventType) {
            errorBeacon.onErrorTriggered();
        } else if (IPlayerEventsListener.PLAYER_EVENT_CHUNK_LOAD_COMPLETE == iEventType) {
            errorBeacon.onPlaybackBackNormal();
        }
    }

    /**
     * Unlike fireEvent, this short-circuits: once a listener returns false, the later listeners
     * are not called and the result is false. An empty list gives true.
     */
    protected final boolean fireExtendedEvent(int iEventType, int arg1, int arg2)
	{
        boolean bRes = true;
        for(int i =0; i< mListeners.size(); i++){
            bRes = bRes && mListeners.get(i).onPlayerExtendedEvent(iEventType, arg1, arg2);
        }
		return bRes;
	}

    /**
     * Goes to the segment info listeners rather than the event listeners, and short-circuits on
     * the first false in the same way.
     */
    protected boolean fireExtendedEvent(int iEventType, String url, byte[] data )
    {
        boolean bRes = true;
        for(int i =0; i< mSegmentInfoListeners.size(); i++){
            bRes = bRes && mSegmentInfoListeners.get(i).onPlayerExtendedEvent(iEventType, url, data);
        }
        return bRes;
    }

    /**
     * Same short-circuit rule as the other overloads; onSegmentProgress is the caller shown here.
     */
    protected boolean fireExtendedEvent(int iEventType, String url, int offset )
    {
        boolean bRes = true;
        for(int i =0; i< mSegmentInfoListeners.size(); i++){
            bRes = bRes && mSegmentInfoListeners.get(i).onPlayerExtendedEvent(iEventType, url, offset);
        }

        return bRes;
    }

    // Resolves the server address and port of the current media resource in the background
    protected void loadServerParameters() {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mMediaResource.getResourceUrl());
                    String host = url.getHost();
                    InetAddress address = InetAddress.getByName(host);
                    mServerIp = address.getHostAddress();
                    mServerPort = url.getPort();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Logs a device/stream report and, when a debug url is set, posts it with the log lines
    protected final void postDebugData() {
        Thread t = new Thread() {
            @Override
            public void run() {
                String sDeviceId = Utils.getDeviceId(mContext);
                String sInfo = String.format("Id: %s\r\nDevice: %s\r\nModel: %s\r\nAndroid Os: %s\r\nCpu Abi: %s\r\nScreen: %dx%d\r\nAvg FPS: %f\r\nUrl: %s\r\nStreams:\r\n%s\r\nError: %d",
                        sDeviceId, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE, Build.CPU_ABI,
                        getWidth(), getHeight(), getAvgFPS(),
                        mMediaResource != null ? mMediaResource.getResourceUrl() : "",
                        getStreamsInfo(), getLastHttpErrorCode());
                LogManager.log("Android Player Report", sInfo);
                if (mDebugUrl == null) {
                    return;
                }
                try {
                    String lineEnd = "\r\n";
                    String twoHyphens = "--";
                    String boundary = "*****";
                    String sUrl = mDebugUrl;
                    // Fills the placeholders in the debug url: %DEVICE with the device id, %TIME
                    // with the current milliseconds and %ERRORCODE with the last HTTP error. For
                    // example, a template ending in report/%ERRORCODE becomes report/404.
                    sUrl = sUrl.replace("%DEVICE", sDeviceId);
                    sUrl = sUrl.replace("%TIME", System.currentTimeMillis() + "");
                    sUrl = sUrl.replace("%ERRORCODE", getLastHttpErrorCode() + "");
                    URL url = new URL(sUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // The body is a single multipart part: the opening boundary line, a blank
                    // line, the report text, a separator, the log lines, then the closing boundary
                    // with trailing hyphens.
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(sInfo);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes("\n\n\n********* LOG **********\n");
                    outputStream.writeBytes(Utils.getLogLines());
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    outputStream.flush();
                    // Reading the response message sends the request and waits for the reply; the
                    // output stream is closed only after that.
                    LogManager.log("Android Player Report", connection.getResponseMessage());
                    LogManager.log("Android Player Report", "" + connection.getResponseCode());
                    outputStream.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Compares against -1, so it depends on the subclass's getCurrentBitrate override.
     */
    public boolean isCurrentBitrateNotReported() {
        return BITRATE_NOT_REPORTED == getCurrentBitrate();
    }

    /**
     * With no resource, the answer is false.
     */
    public boolean isOctoshapeDeliveryMode() {
        if (getMediaResource() == null) {
            return false;
        }
        return getMediaResource().isOctoshapeDeliveryMode();
    }

    /**
     * Defaults to true when there is no resource or the resource has no stream object.
     */
    public boolean isOctoUnicast() {
        if (getMediaResource() != null && getMediaResource().getOctoshapeStream() != null) {
            return getMediaResource().getOctoshapeStream().isUnicast;
        }
        return true;
    }

    public boolean isOctoMultiStream() {
        if (getMediaResource() == null) {
            return false;
        }
        return getMediaResource().isOctoMultiStream();
    }

    /**
     * Returns empty arrays instead of null when no resource is set, here and in
     * getOctoMultiStreamBitrates.
     */
    public String[] getOctoMultiStreamSources() {
        if (getMediaResource() == null) {
            return new String[0];
        }
        return getMediaResource().getMultiStreamSources();
    }

    public int[] getOctoMultiStreamBitrates() {
        if (getMediaResource() == null) {
            return new int[0];
        }
        return getMediaResource().getMultiStreamBitrates();
    }

    /**
     * Clears the abort flag, notifies the listener set through sendAbortRequest, then stops and
     * destroys the view. After onDestroy the listener list is empty, so later events reach no one.
     */
    protected void abortPlayback() {
        LogManager.log(TAG, "Playback aborted!");
        setAbortPlayback(false);
        abortListener.abortActionCompleted();
        stop();
        onDestroy();
    }

    /**
     * Pauses on the platform's becoming-noisy broadcast, which fires when audio output is about to
     * move to the loudspeaker, for example when headphones are unplugged.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    }

    /**
     * Registers on PLAY_REQUESTED and unregisters on STOP_PLAYING. The null checks make repeated
     * events of either kind do nothing, so at most one receiver is registered. If no binding
     * context was set, the view's own context is stored and used.
     */
    private void handleBecomeNoisyReceiver(int eventType){
        switch (eventType) {
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_STOP_PLAYING: {
                if (myNoisyAudioStreamReceiver != null) {
                    if (bindingContextForReceivers == null)
                        bindingContextForReceivers = getContext();
                    bindingContextForReceivers.unregisterReceiver(myNoisyAudioStreamReceiver);
                    myNoisyAudioStreamReceiver = null;
                }
                break;
            }
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_PLAY_REQUESTED: {
                if (myNoisyAudioStreamReceiver == null) {
                    intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();
                    if (bindingContextForReceivers == null)
                        bindingContextForReceivers = getContext();
                    bindingContextForReceivers.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
                }
                break;
            }
            default:
                return;
        }
    }

    public abstract void setQualityLevel(int i);

    /**
     * Returns -1 in the base version.
     */
    public int getSelectionOverride(){
        return -1;
    }

    public void setMediaResource(MediaResource mediaResource) {
        this.mMediaResource = mediaResource;
    }
    /**
     * Each call builds a new listener. Every focus change is ignored while an ad is playing, or
     * when reactToAudioFocus returns false.
     */
    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (!isAdPlaying && reactToAudioFocus())
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            LogManager.log(TAG, "Audio focus gain");
                            // Resumes only pauses that follow a focus loss; a pause while
                            // lostFullAudioFocus is false is left as it is.
                            if(isPaused() && lostFullAudioFocus){
                                resume();
                                lostFullAudioFocus = false;
                            }
                            if(shouldUnMuteAfterDucking) {
                                unmute();
                                shouldUnMuteAfterDucking = false;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            LogManager.log(TAG, "Audio focus gain transient may duck");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            LogManager.log(TAG, "Audio focus loss");
                            // Marks focus as no longer granted, and sets lostFullAudioFocus so
                            // that a later gain can resume playback.
                            audioFocusManager.setAudioFocusGranted(false);
                            lostFullAudioFocus = true;
                            if(!isPaused())
                                pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            LogManager.log(TAG, "Audio focus loss transient");
                            // Pauses unconditionally, unlike full loss, which checks isPaused
                            // first.
                            pause();
                            lostFullAudioFocus = true;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            LogManager.log(TAG, "Audio focus loss transient can duck");
                            // When the stream is already muted, the flag is cleared so that the
                            // next gain does not unmute it.
                            if(!isMuted()) {
                                setVolume(MuteHelper.DUCK_VOLUME);
                                shouldUnMuteAfterDucking = true;
                            }else{
                                shouldUnMuteAfterDucking = false;
                            }
                            break;
                    }
            }
        };
    }

    /**
     * The base version returns a new empty map on each call.
     */
    public HashMap<Integer, Integer> getAvalialeBitrtaes() { return new HashMap<>(); }

	public abstract List<QualityLevel> getQualityLevels();

    public void loadExternalVTTResources(SideloadedCaptionsData... captions) {}

}
