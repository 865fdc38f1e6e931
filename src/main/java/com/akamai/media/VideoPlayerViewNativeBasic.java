/*
 * Plays a media resource's URL through Android's MediaPlayer on this view's surface holder, and
 * turns player callbacks into player events sent through fireEvent. A play request resets the
 * per-session state and fires a load-requested event. Unless a plugin blocks the load, it then
 * resets the player and schedules mPlayTask, either at once when the surface already has a nonzero
 * size (or the stream is audio-only) or from surfaceChanged later. mPlayTask sets the data source
 * and display, starts asynchronous preparation and begins a 500 ms polling loop on mPlayHandler,
 * and onPrepared then starts playback and applies the starting position. The polling loop, the
 * info callbacks and the seek calls share the rebuffering, seeking and started flags to emit
 * position, end-of-rebuffering and started events. stop() releases the player and sets it to null,
 * so the next request builds a new one.
 */
package com.akamai.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.hls.VariantItem;
import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;
import com.akamai.utils.LicenseManager;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Video and audio player view backed by Android's native MediaPlayer.
 */
public class VideoPlayerViewNativeBasic extends VideoPlayerView
        implements  SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, IMuteable {

    /**
     * The only message mPlayHandler handles; each one checks position and rebuffering, then posts
     * itself again 500 ms later.
     */
    private static final int MSG_PROGRESS = 1;
    private static final String TAG = "AMP Native Basic View";

    /**
     * Null after stop() releases it; requestPlaybackStart creates a new one in that case, or
     * otherwise resets this one to Idle.
     */
    private MediaPlayer mMediaPlayer;

    private SurfaceHolder mVideoSurfaceHolder;

    /**
     * Surface size recorded by surfaceChanged; only when both values are nonzero does
     * requestPlaybackStart post the play task directly instead of deferring it.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Read once in initialize from the default display; here these values are only logged.
     */
    private int mMaxScreenWidth;
    private int mMaxScreenHeight;

    /**
     * Set under synchronized(this) when a video play request arrives before the surface has a
     * size; surfaceChanged clears it and posts the play task, so each deferred request is posted
     * once.
     */
    private boolean mPendingPlay = false;

    private boolean mIsVideoSizeKnown = false;


    private boolean mIsLiveStream = false;

    /**
     * Variant list behind the bitrate queries; while it is null they return 0, -1 or an empty
     * string.
     */
    private VariantItem[] mAvailableBandwidths;

    /**
     * An index into mAvailableBandwidths, not a bitrate; getCurrentBitrate checks it against the
     * array length before using it.
     */
    private int mCurrentBitrate = 0;

    private int mCurrentBufferingProgress = 0;

    /**
     * Set when the view is detached so that a play task which is still posted returns without
     * touching the player.
     */
    private boolean mQuit = false;

    /**
     * Stream duration in whole seconds, refreshed on every setPlaybackAsStarted call.
     */
    private int mDuration = 0;

    private int mDVRLength = 0;

    /**
     * Set together with mIsSeeking by seek() and by the play task when preparation starts; the
     * polling loop clears both once the position moves again.
     */
    private boolean mRebuffering = false; // true is rebuffering, false is playing
    private int mRebuffersCount;
    private Date mLastRebufferEvent;
    /**
     * Whole seconds added by the polling loop, measured from mLastRebufferEvent to the poll that
     * sees the position move.
     */
    private double mRebufferingTime = 0;
    private boolean mIsSeeking = false;


    private boolean mIsSwitchingBitrate = false; // this is for manual switching

    private int mPositionInDVR = 0;

    private Date mPositionAsDate = null;

    private long mBytesDownloaded = 0;

    private boolean mPlaybackFinished = false;

    /**
     * -1 is the "not sampled" value for both fields; each load resets them, so the first poll
     * while playing always sends a position update.
     */
    private int mLastReportedPosition;
    private int mLastSeekingPos;
    /**
     * Starting position in seconds; startVideoPlayback seeks only when it is greater than 0, so -1
     * and 0 both start from the beginning.
     */
    private int mStartPosition = -1;
    private boolean mErrors = false;

    // If true, only audio decodification and playback is active. False otherwise
    private boolean mAudioOnlyStream = false;

    private int mNetSessionMode = 0;

    /**
     * Makes the STARTED event fire once per load; onCompletion ignores completions until it is
     * set, and the polling loop uses it to choose between END_REBUFFERING and marking playback as
     * started.
     */
    private boolean mPlaybackStartedEventSend = false;

    public VideoPlayerViewNativeBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor that only needs the Context reference
     *
     * @param context The Context
     */
    public VideoPlayerViewNativeBasic(Context context) {
        super(context);
    }

    /**
     * Registers this view as the surface holder's callback so that surfaceChanged can release a
     * deferred play request, records the display size, and creates the first player.
     */
    protected void initialize(Context context) {
        super.initialize(context);

        mVideoSurfaceHolder = getHolder();
        mVideoSurfaceHolder.addCallback(this);
        mVideoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mLicenseManager = new LicenseManager(mContext);

        // retrieve device size
        WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // When no window manager or display is available, the display size stays 0x0.
        if (null != wndManager) {
            android.view.Display display = wndManager.getDefaultDisplay();

            if (null != display) {
                mMaxScreenWidth = display.getWidth();
                mMaxScreenHeight = display.getHeight();

                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
            }

            LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        initializeMediaPlayer();
    }

    /**
     * Creates a player in the Idle state and routes every listener back to this view, so all
     * callbacks below arrive here; the current mute state is applied to it through MuteHelper. It
     * is called from initialize and again when stop() has set the player to null.
     */
    private void initializeMediaPlayer() {
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);

        mMediaPlayer.setScreenOnWhilePlaying(true);
        setKeepScreenOn(true);

        MuteHelper.setCurrentMuteState(this);
    }

    @Override
    public void play(MediaResource mediaResource, int startingPosition) {

        super.play(mediaResource, startingPosition);

        mStartPosition = startingPosition;

        playUrlInternal(mediaResource.getResourceUrl(), false);

    }

    /**
     * Same as play, except that the play task attaches no display and does not wait for the
     * surface size.
     */
    @Override
    public void playAudio(MediaResource mediaResource, int startingPosition) {

        super.playAudio(mediaResource, startingPosition);

        mStartPosition = startingPosition;

        playUrlInternal(mediaResource.getResourceUrl(), true);
    }

    /**
     * Returns without any event when the license check fails. Otherwise it resets the per-session
     * state and fires LOAD_REQUESTED, and playback continues only if that event is not blocked.
     */
    private void playUrlInternal(String sInUrl, boolean audioOnly) {

        Log.d(TAG, "Android SDK 6.111.e8. Url: " + sInUrl);
        Log.d(TAG, "Using Native Basic Decoding Module");
        if (!mLicenseManager.isLicenseValid(mLicense)) {
            return;
        }

        if (!Utils.isAndroid31_orAbove()) {
            if (sInUrl.contains(".m3u8")) {
                mMediaResource.setRedirectedUrl(mMediaResource.getResourceUrl().replace("http://", "httplive://"));
            }
        }

        // Each load starts from cleared counters and flags; the positions use -1 as their "not yet
        // sampled" value.
        mIsVideoSizeKnown = false;

        mCurrentBufferingProgress = 0;

        mRebuffering = false;
        mRebuffersCount = 0;
        mRebufferingTime = 0;

        mErrors = false;
        mIsSeeking = false;
        mIsSwitchingBitrate = false;

        mBytesDownloaded = 0;

        mPlaybackFinished = false;
        mLastReportedBandwidth = 0;
        mLastReportedPosition = -1;
        mPlaybackStartedEventSend = false;
        mLastHttpErrorCode = 0;
        mLastSeekingPos = -1;

        mAudioOnlyStream = audioOnly;

        // a plugin may interrupt the load request; playback then starts on resume()
        mLoadWasInterruptedByPlugin = !fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED);
        if (!mLoadWasInterruptedByPlugin) requestPlaybackStart();

        mResumingAfterActivityResume = false;
    }

    /**
     * Fires LOADING and loads server parameters, then brings the player to Idle so that
     * setDataSource is allowed in the task. For example, after surfaceChanged has reported
     * 1080x608 the task is posted 50 ms later; before any surface size is known, mPendingPlay
     * makes surfaceChanged post it instead, 200 ms after it runs.
     */
    private void requestPlaybackStart() {
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOADING);

        loadServerParameters();

        // Create a new media player and set the listeners if not already available
        if (mMediaPlayer == null) {
            initializeMediaPlayer();
        } else {
            // (re)set the mediaplayer to "Idle" when restarting playback
            mMediaPlayer.reset();
        }

        // Uses the same monitor as surfaceChanged, so mPendingPlay is checked and set as one step
        // in both places.
        synchronized (this) {
            // Make sure the surface is loaded and is of the right size
            // before setting the video size
            if (mAudioOnlyStream || (mWidth != 0 && mHeight != 0)) {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 50);
            } else {
                mPendingPlay = true;
            }

        }
    }

    /**
     * Exceptions from stop or release are ignored. The finally block always sets the player to
     * null and fires FINISHED, but only when a player existed.
     */
    @Override
    public void stop() {
        LogManager.log(TAG, "stop");

        if (mMediaPlayer != null) {

            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                // ignored, the player is discarded anyway
            } finally {
                mMediaPlayer = null;
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
            }
        }

        // Debug data is posted even when there was no player to stop.
        if (mDebuggingActive)
            postDebugData();

    }

    @Override
    public void pause() {
        LogManager.log(TAG, "Calling pause");
        // Does nothing and fires no event unless the player is playing and no seek or manual
        // bitrate switch is in progress.
        if (mMediaPlayer != null &&
                isPlaying() &&
                !mIsSeeking &&
                !mIsSwitchingBitrate) {
            mMediaPlayer.pause();
            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED);
        }
    }


    @Override
    public void resume() {
        // Serves two cases: it starts a load that a plugin held back, or it restarts a paused
        // player.
        if (mLoadWasInterruptedByPlugin) {
            LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            mLoadWasInterruptedByPlugin = false;
            requestPlaybackStart();
        } else {
            LogManager.log(TAG, "Calling resume");

            // The player is started only when it exists and is not playing, so after stop() this
            // branch does nothing.
            if (mMediaPlayer != null && !isPlaying()) {
                mMediaPlayer.start();
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED);
            }
        }
    }

    @Override
    public void seek(int newPositionInSeconds) {
        LogManager.log(TAG, "seek");

        // Seconds are converted to milliseconds, so 90 becomes 90000.
        mMediaPlayer.seekTo(1000 * newPositionInSeconds);

        // START_REBUFFERING fires right away and is timestamped; onSeekComplete or the polling
        // loop later ends it.
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);

        mLastRebufferEvent = new Date();

        // After completion, the player is restarted so that the seek target plays, and the
        // finished flag is cleared so that a later completion fires FINISHED again.
        if (mPlaybackFinished) {
            resume();
            mPlaybackFinished = false;
        }

        // These flags are what the polling loop watches to detect that the position has moved
        // after the seek.
        mRebuffering = true;
        mIsSeeking = true;
    }

    @Override
    public void seekToLive() {
        // getDuration() is in milliseconds, seek() expects seconds
        if (mMediaPlayer != null)
            seek(mMediaPlayer.getDuration() / 1000);
    }

    /**
     * This player does no bitrate selection; the switch and limit overrides below do nothing.
     */
    @Override
    public void switchBitrateUp() throws Exception {

    }

    @Override
    public void switchBitrateDown() throws Exception {

    }


    @Override
    public void setMaxBitrate(int iMaxBitrate) {
    }

    @Override
    public void setBitrateToPlay(int bitrateIndex) throws Exception {

    }

    @Override
    public void setStartingBitrateIndex(int iIndex) {

    }

    @Override
    public int getBitratesCount() {
        if (mAvailableBandwidths != null) {
            return mAvailableBandwidths.length;
        }

        return 0;
    }

    @Override
    public int getBitrateByIndex(int index) {
        if (mAvailableBandwidths != null) {
            // index must be between 0 and getBitratesCount() - 1; the array access is not guarded.
            return mAvailableBandwidths[index].getBitrate();
        }

        return 0;
    }

    /**
     * Returns the last index whose bitrate is at or below the given value, or 0 when none is. With
     * bitrates 300, 800 and 1500, an input of 1000 matches index 0, then index 1, and stops
     * matching at 1500, so the result is 1.
     */
    @Override
    public int getIndexByBitrate(int bitrate) {
        int res = 0;
        if (mAvailableBandwidths != null) {
            for (int i = 0; i < mAvailableBandwidths.length; i++) {
                if (bitrate >= mAvailableBandwidths[i].getBitrate()) {
                    res = i;
                }
            }
        }

        return res;
    }

    @Override
    public boolean isPlaying() {
        if (null != mMediaPlayer)
            return mMediaPlayer.isPlaying();
        else
            return false;
    }

    /**
     * Also true when there is no player, or when it is stopped or still preparing.
     */
    public boolean isPaused() {
        return !isPlaying();
    }

    public boolean isError() {
        return mErrors;
    }

    /**
     * False without a player; otherwise true after onCompletion, or when the position equals the
     * reported duration.
     */
    public boolean isFinished() {
        if (mMediaPlayer == null) {
            return false;
        } else {
            return mPlaybackFinished || (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration());
        }
    }

    @Override
    public boolean isSeeking() {
        return mIsSeeking;
    }

    @Override
    public boolean isAudioOnly() {
        return mAudioOnlyStream;
    }

    @Override
    public boolean isLive() {
        return mIsLiveStream;
    }

    /**
     * Returns whole seconds, so 7800 ms gives 7. The result is -1 without a player and 0 while
     * mDuration is 0 or less, that is before setPlaybackAsStarted has run or when the stream
     * reports no duration.
     */
    @Override
    public int getCurrentStreamPosition() {
        int timePosition = -1;
        if (mMediaPlayer != null) {

            timePosition = mMediaPlayer.getCurrentPosition() / 1000;

            if (getStreamDuration() <= 0) {
                timePosition = 0;
            }
        }
        return timePosition;
    }
    @Override
    public long getCurrentStreamPositionMS(){
        // Milliseconds, or -1 when there is no player.
        long timePosition = -1;
        if (mMediaPlayer != null)
            timePosition = mMediaPlayer.getCurrentPosition();
        return timePosition;
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        return mPositionAsDate;
    }

    @Override
    public int getPositionInDVR() {
        return mPositionInDVR;
    }

    @Override
    public long getDVRLength() {
        return mDVRLength;
    }

    /**
     * Appends the string form of each variant with a Kbps label; the result is empty when no
     * variant list exists.
     */
    public String getStreamsInfo() {
        String res = "";
        if (mAvailableBandwidths != null) {
            for (int i = 0; i < mAvailableBandwidths.length; i++) {
                res += "Bandwidth: " + mAvailableBandwidths[i] + " Kbps; ";
            }
        }

        return res;
    }

    @Override
    public int getStreamDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentBitrate() {
        // Returns -1 when there is no list or the stored index is outside it.
        if (mAvailableBandwidths != null && mCurrentBitrate < mAvailableBandwidths.length) {
            VariantItem bandwidth = mAvailableBandwidths[mCurrentBitrate];
            return bandwidth.getBitrate();
        }

        return -1;
    }

    /**
     * NONE sizes the layout to the video's pixel size, and every other mode fills the parent;
     * onMeasure then adjusts the keep-aspect-ratio case. The change event fires even when the mode
     * is unchanged.
     */
    @Override
    public void setFullScreenMode(int mode) {
        Log.i(TAG, "Calling setFullScreen: " + mode);
        mFullscreenMode = mode;

        if (mode == FULLSCREEN_MODE_NONE) {
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.width = mVideoWidth;
            layout.height = mVideoHeight;

            setLayoutParams(layout);
        } else {
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            setLayoutParams(layout);
        }
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE);
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            setFullScreenMode(FULLSCREEN_MODE_TOTAL);
        } else {
            setFullScreenMode(FULLSCREEN_MODE_NONE);
        }
    }

    @Override
    public int getFullScreenMode() {
        return mFullscreenMode;
    }

    @Override
    public int getBufferingPercentage() {
        return mCurrentBufferingProgress;
    }

    /**
     * Called from onPrepared, so the player is already prepared when start() runs. The start
     * offset is converted from seconds, so 30 becomes 30000 ms, and this seek leaves mIsSeeking
     * untouched.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");

        mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        mMediaPlayer.start();
        if (mStartPosition > 0) {
            mMediaPlayer.seekTo(mStartPosition * 1000);
        }
    }

    /**
     * Applies the stored video size to the surface buffer only when both dimensions are known.
     */
    private void calculateVideoSize() {
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    public int getBitratesSwitchesUp() {
        return 0;
    }


    public int getBitratesSwitchesDown() {
        return 0;
    }

    @Override
    public int getRebuffers() {
        return mRebuffersCount;
    }

    @Override
    public double getRebufferingTime() {
        return mRebufferingTime;
    }

    @Override
    public void setManualSwitching(boolean bInValue) {
        LogManager.error(TAG, "setManualSwitching not available in hardware decoding mode");
    }

    @Override
    public long getBytesLoaded() {
        return mBytesDownloaded;
    }

    @Override
    protected void onDetachedFromWindow() {
        LogManager.log(TAG, "View Detached");

        mQuit = true;
        stop();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touch events unconsumed by this view.
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogManager.log(TAG, "Surface Change!");
        // SIZE_CHANGE fires only when the size really differs, but a pending play is released on
        // every call.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;

            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SIZE_CHANGE);
        }

        synchronized (this) {
            if (mPendingPlay) {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 200);
            } else {
                LogManager.log("OnSurfaceChanged", "Updating surface");
            }
        }

    }

    /**
     * The surface is attached in the play task through setDisplay, so creation and destruction
     * need no handling here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogManager.log(TAG, "onVideoSizeChanged called: width(" + width + "), height(" + height + ")");

        // Zero sizes are ignored, so the stored video size and the layout keep their previous
        // values.
        if (width == 0 || height == 0) {
            LogManager.error(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        calculateVideoSize();


        Log.i(TAG, "Video Widht: " + width + " Video Height: " + height);

        mIsVideoSizeKnown = true;

        mVideoWidth = width;
        mVideoHeight = height;

        // Reapplying the current mode resizes the layout to the new video dimensions.
        setFullScreenMode(mFullscreenMode);

    }

    public void onPrepared(MediaPlayer mp) {
        LogManager.log(TAG, "onPrepared called");

        // Both values are 0 for audio-only media, which leaves the surface buffer size unchanged.
        mVideoWidth = mMediaPlayer.getVideoWidth();
        mVideoHeight = mMediaPlayer.getVideoHeight();

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }

        LogManager.log(TAG, "Starting video from onPrepared - " + mIsVideoSizeKnown);

        LogManager.log(TAG, "Duration: " + mMediaPlayer.getDuration());

        startVideoPlayback();
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {

        // mErrors is set for every code, but ERROR fires only for the three known codes. Returning
        // false makes MediaPlayer call onCompletion, which ignores the completion unless STARTED
        // was already sent.
        mErrors = true;
        String sInfo;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sInfo = "Unknown media error";
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sInfo = "Server died";
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                sInfo = "Media not valid for progressive playback";
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
                break;
            default:
                sInfo = "Unknown";
                break;
        }

        LogManager.error(TAG, "Error while playing. Error code: " + sInfo);
        return false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        String sInfo;

        // Only BUFFERING_END and VIDEO_RENDERING_START mark playback as started, and rendering
        // start also ends rebuffering. BUFFERING_START only logs, and MEDIA_INFO_UNKNOWN returns
        // without reaching the log below.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogManager.log(TAG, "Rebuffering start event received");
                sInfo = "Start Buffering";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                sInfo = "End Buffering";
                setPlaybackAsStarted();
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                sInfo = "Bad interleaving";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                sInfo = "Metadata update";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                sInfo = "Media not seekable";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                sInfo = "Media Info unknown";
                return true;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                sInfo = "Media Info rendering start";
                fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
                setPlaybackAsStarted();
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                sInfo = "Video track lagging";
                break;
            default:
                sInfo = "Unknown";
                break;
        }

        LogManager.log(TAG, "MediaPlayerEvent: " + sInfo + " Code: " + what);
        return false;
    }

    public void onCompletion(MediaPlayer mp) {

        // ignore completion reported before playback has started
        if (!mPlaybackStartedEventSend) {
            return;
        }

        // The finished flag keeps repeated completions from firing FINISHED twice; seek() clears
        // it.
        if (!mPlaybackFinished) {
            mPlaybackFinished = true;
            LogManager.log(TAG, "OnCompletion");

            // send finish event
            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the space offered by the measure specs. With keep-aspect-ratio, a 1280x720
        // video in 1080x1920 gives 1280*1920 > 1080*720, so the height becomes 1080*720/1280 = 607
        // and the width stays 1080.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
        } else if (mFullscreenMode == FULLSCREEN_MODE_NONE) {
            width = mVideoWidth;
            height = mVideoHeight;
        }

        Log.i(TAG, "Setting size: " + width + 'x' + height);
        setMeasuredDimension(width, height);

        // The surface buffer follows the measured size, which overrides the video size set
        // elsewhere.
        mVideoSurfaceHolder.setFixedSize(width, height);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogManager.log(TAG, "MediaPlayerEvent - OnBuffering: " + percent);
        // The percent, 0 to 100, is stored as-is for getBufferingPercentage.
        mCurrentBufferingProgress = percent;
    }

    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * view; all polling and play-task work runs there.
     */
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Returning here skips the re-post, so once stop() has set the player to null
                    // the polling loop ends; the next play task starts a new one.
                    if (mMediaPlayer == null) {
                        return;
                    }

                    if (isPlaying()) {
                        // Positions are whole seconds, so polls at 7.2 s and 7.7 s both read 7 and
                        // send a single update.
                        if (mLastReportedPosition != getCurrentStreamPosition()) {
                            mLastReportedPosition = getCurrentStreamPosition();
                            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
                            LogManager.log(TAG, "Duration: " + mMediaPlayer.getDuration());
                        }

                        // The first poll samples the position, and a later poll that reads a
                        // different second ends the stall. After a seek to 60 s, polls reading 60,
                        // 60 and then 61 end it on the third.
                        if (mIsSeeking || mRebuffering) {
                            // we are in rebuffering state or in seeking. Check if the position moves again
                            if (mLastSeekingPos == -1) {
                                mLastSeekingPos = getCurrentStreamPosition();
                            } else if (mLastSeekingPos != getCurrentStreamPosition()) {
                                // Time is added only when a seek has left a timestamp; the
                                // milliseconds are divided as integers, so 2700 ms adds 2 seconds.
                                if (mLastRebufferEvent != null) {
                                    Date mStopEvent = new Date();
                                    mRebufferingTime += (mStopEvent.getTime() - mLastRebufferEvent.getTime()) / 1000;
                                }
                                mRebuffering = false;

                                // The first position movement after loading counts as the start of
                                // playback rather than the end of a rebuffer.
                                if (mPlaybackStartedEventSend) {
                                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
                                } else {
                                    setPlaybackAsStarted();
                                }

                                mIsSeeking = false;
                                mLastSeekingPos = -1;
                            }
                            LogManager.log(TAG, "Out of rebuffering. Is this ok?");
                        }
                    }

                    // Keeps the loop running every 500 ms for as long as a player exists, whether
                    // or not it is playing.
                    msg = obtainMessage(MSG_PROGRESS);
                    sendMessageDelayed(msg, 500);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Runs after the surface is ready, or at once for audio-only streams. It needs the Idle state
     * that requestPlaybackStart set up, and prepareAsync makes onPrepared arrive later.
     * mRebuffering is set so that startup counts as a stall until the position moves, and the
     * first poll is sent immediately.
     */
    private Runnable mPlayTask = new Runnable() {
        public void run() {
            if (mQuit) {
                return;
            }

            if (mMediaPlayer == null) {
                LogManager.error(TAG, "mPlayTask.run() found a NULL mMediaPlayer.");
                return;
            }
            try {

                String url;
                if (mMediaResource != null) {
                    url = mMediaResource.getResourceUrl();
                } else {
                    url = "";
                }
                // With no resource, an empty URL is passed. A source that cannot be set or
                // prepared is reported as a media error.
                mMediaPlayer.setDataSource(url);

                if (!mAudioOnlyStream) {
                    mMediaPlayer.setDisplay(mVideoSurfaceHolder);
                } else {
                    mMediaPlayer.setDisplay(null);
                }
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepareAsync();
                mRebuffering = true;
                Message msg = mPlayHandler.obtainMessage(MSG_PROGRESS);
                mPlayHandler.sendMessage(msg);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IOException e) {
                e.printStackTrace();
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

        }
    };

    public void onSeekComplete(MediaPlayer mp) {
        LogManager.log(TAG, "MediaPlayerEvent. Seeking completed");
        // Only mIsSeeking is cleared here; mRebuffering is left for the polling loop to clear.
        mIsSeeking = false;
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
    }

    /**
     * Refreshes mDuration on every call and fires STARTED once per load. MediaPlayer reports -1
     * when no duration is available, and -1 / 1000 gives 0, so position queries then return 0.
     */
    void setPlaybackAsStarted() {
        int duration = mMediaPlayer.getDuration();
        duration /= 1000;

        mDuration = duration;

        if (!mPlaybackStartedEventSend) {
            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED);

            mPlaybackStartedEventSend = true;
        }
    }

    @Override
    public void setNetSessionMode(int mode) {
    }

    @Override
    public void mute() {
        // Passes the current player reference, which is null after stop().
        MuteHelper.mute(mMediaPlayer);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(mMediaPlayer);
    }

    /**
     * Audio track selection is not supported: no tracks are returned, switching does nothing, and
     * the index is always 0.
     */
    @Override
    public TrackGroupArray getAvailableAudioTracks() {
        return null;
    }

    @Override
    public void switchAudioTrack(int trackIndex) {

    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return 0;
    }


    @Override
    public void setVideoBufferSize(int amountOfBuffersInQueue) {
        Log.e(TAG, "The Buffer size is not modifiable for Native Basic mode");
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        // Quality levels are unsupported in this player; both methods throw instead of returning
        // an empty result.
        throw new UnsupportedOperationException("Not implemented in "
                + VideoPlayerViewNativeBasic.class.getSimpleName() + " mode");
    }

    @Override
    public void setQualityLevel(int index) {
        throw new UnsupportedOperationException("Not implemented in "
                + VideoPlayerViewNativeBasic.class.getSimpleName() + " mode");
    }

    @Override
    public long toUTC(int relativeTime) {
        return 0;
    }

    @Override
    public long fromUTC(int absoluteTime) {
        return 0;
    }
}
