package com.akamai.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.hls.BandwidthManager;
import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.MemoryBufferProcessor;
import com.akamai.media.hls.PlayingSegmentInfo;
import com.akamai.media.hls.PositionResult;
import com.akamai.media.hls.SeekResult;
import com.akamai.media.hls.VariantItem;
import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.utils.LicenseManager;
import com.akamai.utils.LogManager;
import com.akamai.utils.SegmentTimer;
import com.akamai.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerViewHardwareAdvanced extends VideoPlayerView implements SurfaceHolder.Callback,
		MemoryBufferProcessor, IStreamPropertiesChange, IMuteable {
	private static final String TAG = "ViewHardwareAdvanced";
	/**
	 * Cool-off in milliseconds between delivering seek-complete and accepting a new seek.
	 */
	private static final int MULTIPLE_SEEKS_PROTECTION_DELAY = 3000;

	private enum ServerState {
		IS_INITIALIZED, IS_STOPPED, IS_MAIN_PLAY_LIST_OBTAINED, IS_WAITING_FOR_START, IS_PLAYING
	}

	/**
	 * Current playing state. This variables is used by the system to know where
	 * the stream is in order to add segments to the buffer correctly.
	 * */
	private ServerState mServerState = ServerState.IS_INITIALIZED;

	/** Pause state. */
	private boolean mPaused = false;

	private SurfaceHolder mVideoSurfaceHolder;

	private enum BitrateSwitchState {
		NO_SWITCH, SWITCH_REQUESTED, SWITCH_PROCESSED
	}

	/** Native MediaPlayer/MediaCodec codec module. */
	private IPlayerCodecHelper mPlayerCodecHelper;

	/**
	 * Indicates if it was possible to create a Native Streaming Media Player
	 * Implementation.
	 * */
	private boolean mMediaPlayerCreated = false;

	private boolean mMediaPlaybackStarted = false;

	private HlsClient mHlsClient;

	private int mWidth = 0;

	private int mHeight = 0;

	private int mVideoFrameRate = 0;

	private boolean mPendingPlay = false;

	private boolean mQuit = false;

	private VariantItem[] mAvailableBandwidths;

	private int mMaxBitrate = 8000000;

	private int mInitialBitrateSelection = HLS_STARTING_ALGORITHM_APPLE;

	/**
	 * Variable incremented after each processed buffer until reaching 10.
	 * */
	private int mSamplesInCache = 0;

	/**
	 * Variable to save the last position reported.
	 * */
	private int mLastReportedPosition;

	/**
	 * This variable is used for storing if there was a seek operation and to
	 * know which operation was the last one. It is initialized to null to
	 * process the first element from the list of segments to be added in the
	 * buffer or is filled with the results of the seek operation based in the
	 * position when seeking is applied.
	 * */
	private SeekResult mLastSeekOperation = null;
	
	/**
	 * If there is a pending seek operation while there is a bitrate switch or seek is requested
	 * while seeking, then it will be stored in this position.
	 * */
	private int mDelayedSeekPos = Integer.MIN_VALUE;


	/**
	 * This object is used for selecting the correct
	 * bitrate based on the bandwidth available.
	 */
	private BitrateSelector mBitrateSelector = null;

	private BandwidthManager mBandwidthManager;

	/** State for remembering if there is a switch being processed. */
	private BitrateSwitchState mBitrateSwitchState = BitrateSwitchState.NO_SWITCH;

	// No initialisers: initialize() sets these during the superclass constructor.
	private int mMaxScreenWidth;

	private int mMaxScreenHeight;

	/** Density on the current device. */
	private int mScreenDensity;

	private boolean mAudioMode = false;

	private int mStartPosition = -1; // in Seconds

	/** Current position in the DVR. */
	private int mPositionInDVR = 0;

	/**
	 * Date object corresponding to the current position when playing a live
	 * stream.
	 */
	private Date mPositionAsDate = null;

	/**
	 * Initial position in the on the live stream when the playback has started.
	 * It is used for calculating real-time positions when the stream is live.
	 * */
	private int mInitialLiveTime = -1;

	/**
	 * Date object corresponding to the initial position when playing a live
	 * stream.
	 * */
	private Date mInitialLiveDate = null;

	/** Flag set while a stream load is in progress. */
	private boolean mIsLoading = false;

	/** Manual Bitrate Switching flag. */
	private boolean mManualBitrateSwitching = false;

	/** Flag set when the playback has been stopped or has finished. */
	private boolean mFinished = false;

	/**
	 * Flag indicating if there was a switch to pause mode before seeking. It is
	 * used for resuming stream playback after seek operation completes.
	 * */
	private boolean mWasPausedBeforeSeeking = false;

	/** Last bitrate before BR switch. */
	private long mBitrateBeforeSwitch = -1;

	/** Time (offset) where the TS (transport stream) samples start. */
	private long mSegmentTSoffset = 0;

	/** Additional adjustment for base to zero. */
	private long mInitialTSFix = -1;

	/**
	 * Flag to force a format-change buffer when changing between
	 * segments/playlists event when no discontinuity exist.
	 * */
	private boolean mForceFormatChange = false;

	/** Flag set when the OMX decoding module should be used. */
	private boolean mForceOMXdecoding = false;

	/** Flag set when seeking protection is needed for the hardware decoding module. */
	private boolean mHardwareSeekingProtection = false;

	/** Flag indicating that the seek operation is pending. */
	private boolean mIsSeekRequested = false;

	private boolean mAnalyticsForceResume = false;

	/**
	 * Lock to allow safe access to the common resources.
	 */
	private final Lock mLock = new ReentrantLock();

	/**
	 * Starting bitrate used by the Akamai starting algorithm.
	 */
	private int mAkamaiStartingBitrate = 300000;


	private Object mLockObj = new Object();

	/**
	 * Url of the playback load pending to process after the current load is
	 * completed, or null if there is none.
	 */
	private String mDelayedUrl = null;

	/**
	 * Audio mode flag for the delayed load.
	 */
	private boolean mDelayedAudioOnly = false;

	/**
	 * Start position to use in the delayed load.
	 */
	private int mDelayedPosition = 0;

	/**
	 * Flag indicating that there is a delayed stop request pending.
	 * */
	private boolean mDelayedStop = false;

	/**
	 * Flag indicating that the next load cycle uses the OMX fallback.
	 */
	private boolean mOMXfallback = false;
	
	private SegmentTimer mSegmentTimer;

	/**
	 * The master playlist is fetched off the UI thread. Failures are reported from
	 * loadMainPlaylist itself.
	 */
	private class MainPlaylistLoader extends AsyncTask<String, Void, String> {
		private VideoPlayerViewHardwareAdvanced mHardwareAdv;

		public MainPlaylistLoader(VideoPlayerViewHardwareAdvanced nativeView) {
			mHardwareAdv = nativeView;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];

			mHardwareAdv.loadMainPlaylist(url);

			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	private class PlayTask implements Runnable {
		@Override
		public void run() {
			// A task posted before the view was detached must not start playback.
			if (mQuit) {
				return;
			}

			LogManager.log(TAG, "Playing!!!");

			playInternal(mWidth, mHeight, mMediaResource.getResourceUrl());
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param context Android application context.
	 * @param attrs Attribute set as described on <b>VideoPlayerView</b> attrs.xml file
	 * */
	public VideoPlayerViewHardwareAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 * 
	 * @param context Android application context
	 * */
	public VideoPlayerViewHardwareAdvanced(Context context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	protected void initialize(Context context) {
		super.initialize(context);

		mLastSeekOperation = null;
		mPaused = false;
		mMediaPlaybackStarted = false;
		mAudioMode = false;
		mWasPausedBeforeSeeking = false;
		mIsSeekRequested = false;
		mVideoSurfaceHolder = getHolder();
		mVideoSurfaceHolder.addCallback(this);

		mPlayerCodecHelper = initCodecHelper();

		mLicenseManager = new LicenseManager(mContext);
		mBandwidthManager = new BandwidthManager();
		mHlsClient = new HlsClient(this);
		mSegmentTimer = new SegmentTimer(this);
		mSegmentTimer.start("");

		WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wndManager != null) {
			Display defaultDisplay = wndManager.getDefaultDisplay();
			if (defaultDisplay != null) {
				mMaxScreenWidth = defaultDisplay.getWidth();
				mMaxScreenHeight = defaultDisplay.getHeight();

				DisplayMetrics metrics = new DisplayMetrics();
				defaultDisplay.getMetrics(metrics);
				mScreenDensity = metrics.densityDpi;
			}

			LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
		}
	}

	/**
	 * Create an IPlayerCodecHelper and wraps common JNI methods and setup code
	 * 
	 * @return IPlayerCodecHelper
	 */
	private IPlayerCodecHelper initCodecHelper() {
		IPlayerCodecHelper helper = createCodecHelper();
		helper.initEventCallbacks();
		helper.initNativeEngine();
		helper.setOnStreamPropertiesChange(this);
		MuteHelper.setCurrentMuteState(this);

		return helper;
	}

	/** Create an IPlayerCodecHelper */
	private IPlayerCodecHelper createCodecHelper() {
		if (Utils.isAndroid41_orAbove()) {
			Log.d(TAG, "Using MediaCodec HW Adv decoding module");
			return new MediaCodecHelper();
		} else {
			Log.d(TAG, "Using OMX HW Adv decoding module");
			return new NativeMediaPlayerHelper();
		}
	}

	/** Initialize the Native MediaPlayer module. */
	private void setOMXDecodingEngine() {
		Log.d(TAG, "Forcing OMX HW Adv decoding module");
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			mPlayerCodecHelper.releasePlayer();
			mPlayerCodecHelper.shutdownNativeMediaEngine();
			mPlayerCodecHelper.close();
		}
		mPlayerCodecHelper = new NativeMediaPlayerHelper();
		if (mPlayerCodecHelper.isLibraryLoaded()) {
			mPlayerCodecHelper.initEventCallbacks();
			mPlayerCodecHelper.initNativeEngine();
			mPlayerCodecHelper.setOnStreamPropertiesChange(this);
		}
	}

	private boolean isAudioOnly;
	private int startPositionInSeconds;

	/** {@inheritDoc} */
	@Override
	public void play(MediaResource media, int position) {
		super.play(media, position);
		isAudioOnly = false;
		mMediaResource = media;
		startPositionInSeconds = position;
		
		playInternalUrl(mMediaResource.getResourceUrl(), isAudioOnly, startPositionInSeconds);
	}

	/** {@inheritDoc} */
	@Override
	public void playAudio(MediaResource media, int position) {
		super.playAudio(media, position);
		isAudioOnly = true;
		mMediaResource = media;
		startPositionInSeconds = position;

		playInternalUrl(mMediaResource.getResourceUrl(), isAudioOnly, startPositionInSeconds);
	}

	/**
	 * Start playing the specified URL.
	 * 
	 * @param sInUrl Url of the stream to be played
	 * @param bInOnlyAudio Audio only flag
	 * @param startPosition Start position in seconds
	 */
	public void playInternalUrl(String sInUrl, boolean bInOnlyAudio, int startPosition) {
		if (!mLicenseManager.isLicenseValid(mLicense)) return;
		// Delivery mode 1: the Octoshape stream is set up first, then the standard playback starts
		if (mMediaResource.getDeliveryMode() == 1 && mMediaResource.getOctoshapeStream() == null) {
			octoAdapter.initExtractor(osb, this, new OctoshapeAdapter.OctoshapeActions() {
				
				@Override
				public void playOctoURL() {
					playStandardURL(mMediaResource.getResourceUrl(), isAudioOnly, startPositionInSeconds);
				}
			});
		} 
		else {
			playStandardURL(sInUrl, bInOnlyAudio, startPosition);
		}
	}

	/**
	 * Start playing the specified URL.
	 * 
	 * @param sInUrl Url of the stream to be played
	 * @param bInOnlyAudio Audio only flag
	 * @param startPosition Start position in seconds
	 * 
	 *            Gets called with the URL string. Starts playing the video.
	 * */
	public void playStandardURL(String sInUrl, boolean bInOnlyAudio, int startPosition) {
		synchronized (mLockObj) {
			LogManager.log(TAG, "Android SDK 6.111.e8. URL: " + sInUrl);
			// Calls arriving during a load are stored and replayed when the load starts playing.
			// Only the latest one survives.
			if (mIsLoading) {
				Log.d(TAG, "Media is loading: delaying playback"); //$NON-NLS-1$
				delayedPlayback(sInUrl, bInOnlyAudio, startPosition);
				return;
			}

			mDelayedUrl = null;
			// Any state other than initialized or stopped is torn down, including the decoder
			// release, before the new load.
			if (mServerState != ServerState.IS_INITIALIZED && mServerState != ServerState.IS_STOPPED) {
				LogManager.log(TAG, "playInternalUrl: Invalid service state: " + mServerState); //$NON-NLS-1$
				stop(true);
			}

			mIsLoading = true;
			mFinished = false;
			mPaused = false;
			mAudioMode = bInOnlyAudio;
			mLastHttpErrorCode = 0;
			mLastErrorCode = ERROR_SUCCESS;
			mInitialLiveTime = -1;
			mInitialLiveDate = null;

			mMediaPlaybackStarted = false;
			mSamplesInCache = 0;

			mVideoWidth = 0;
			mVideoHeight = 0;
			mVideoFrameRate = 0;

			mLastReportedPosition = -1;
			mLastReportedBandwidth = 0;

			mWasPausedBeforeSeeking = false;
			mDelayedSeekPos = Integer.MIN_VALUE;
			mStartPosition = startPosition;

			mInitialTSFix = -1;
			mSegmentTSoffset = 0;

			// OMX is forced only for video. The engine is swapped only if it is not already the
			// native media player.
			if (mForceOMXdecoding && !mAudioMode) {
				if (!(mPlayerCodecHelper instanceof NativeMediaPlayerHelper)) {
					setOMXDecodingEngine();
				}
			}
			// A false return from the onBeforeLoad event means a plugin held the load back.
			// resume() starts it later through requestPlaybackStart.
			mLoadWasInterruptedByPlugin = !fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED);
			if (!mLoadWasInterruptedByPlugin) {
				requestPlaybackStart();
			}
			mResumingAfterActivityResume = false;
		}
	}

	/**
	 * Request playback loading. It resets the bandwidth measurements, loads the server parameters and
	 * schedules the play task once the surface size is known (right away in audio mode). It is also
	 * used for starting a load that an event-filtering plugin held back in its onBeforeLoad event.
	 */
	private void requestPlaybackStart() {
		mBandwidthManager.reset();
		if (!mOMXfallback)
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOADING);

		loadServerParameters();

		synchronized (this) {
			// Audio needs no surface. Video waits until the surface has a size, in which case
			// surfaceChanged posts the task after 200 ms.
			if ((mWidth != 0 && mHeight != 0) || mAudioMode) {
				mPendingPlay = false;
				mPlayHandler.postDelayed(mPlayTask, 50);
			}
			else {
				mPendingPlay = true;
			}
		}
	}

	/**
	 * Continues the playing task, this method is called by the PlayTask runnable.
	 * 
	 * @param iWidth Surface width. Not used by the advanced view modes.
	 * @param iHeight Surface height. Not used by the advanced view modes.
	 * @param sInUrl Url of the stream to be played
	 */
	private void playInternal(int iWidth, int iHeight, String sInUrl) {
		LogManager.log(TAG, "playInternal");
		if (!mLicenseManager.isLicenseValid(mLicense)) {
			return;
		}

		try {
			if (mPlayerCodecHelper.isLibraryLoaded()) {
				if(!mAudioMode){
					Surface s = mVideoSurfaceHolder.getSurface();
					if (s != null) {
						mPlayerCodecHelper.setSurface(s);
					}
					
				}
				
				mMediaPlayerCreated = mPlayerCodecHelper.createStreamingMediaPlayer();
				if (!mMediaPlayerCreated) {
					LogManager.error(TAG, "Error while creating the native media player");
				}

				// Starts loading and parsing the main playlist file.
				new MainPlaylistLoader(this).execute(sInUrl);
			} else {
				LogManager.error(TAG, "Error while creating the native media player: library not loaded");
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
				mIsLoading = false;
				mOMXfallback = false;
			}

		} catch (Exception e) {
			LogManager.error(TAG, "Error while creating the native media player: " + e.getMessage());
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
			mIsLoading = false;
			mOMXfallback = false;
		}
	}

	/**
	 * Load the main playlist and initiates loading of the proper bitrate.
	 * 
	 * @param url Url of the stream to be played
	 */
	private void loadMainPlaylist(String url) {
		LogManager.log(TAG, "Loading the master playlist");

		// Loading the playlist.
		mAvailableBandwidths = mHlsClient.loadMainPlaylist(url);

		// Log information.
		if (mAvailableBandwidths != null) {
			for (VariantItem bt : mAvailableBandwidths) {
				LogManager.log(TAG, "Bitrate: " + bt.getBitrate());
			}
		}

		if (mAvailableBandwidths == null || mAvailableBandwidths.length == 0) {
			LogManager.error(TAG, "There was an error while trying to load the master playlists or the playlist was empty");

			// Errors are not reported once stop() has marked the playback finished during the
			// load, nor again when the client has reported its failed download (setLastErrorCode).
			if (!mFinished) {
				mServerState = ServerState.IS_STOPPED;
				if (mLastErrorCode == 0) {
					fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
				}
			}
			mIsLoading = false;
			return;
		}

		mServerState = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;
		mBitrateSelector = new BitrateSelector(mHlsClient, mAvailableBandwidths, mMaxBitrate, mInitialBitrateSelection, mAkamaiStartingBitrate);
		mBitrateSelector.setManualBitrateSwitching(mManualBitrateSwitching);
		// Setting the bitrate use for starting loading the stream.
		int startingBitrate = mBitrateSelector.getStartingBitrate();
		if (startingBitrate < 0) {
			LogManager.error(TAG, "There was an error while trying to set the starting bitrate");
			if (!mFinished) {
				mServerState = ServerState.IS_STOPPED;
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
			}
			mIsLoading = false;
			return;
		}

		LogManager.log(TAG, "Starting playing bitrate: " + startingBitrate);

		// After this point processBuffer accepts buffers, and the first enqueued buffer switches
		// the state to playing.
		mServerState = ServerState.IS_WAITING_FOR_START;
		mHlsClient.start(startingBitrate, -1, -1, mStartPosition, true);
	}

	/**
	 * Pause current playback.
	 */
	@Override
	public void pause() {
		// Setting the pause flag.
		mPaused = true;
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			mPlayerCodecHelper.setPlayingPauseState(false);
		}

		mDelayedSeekPos = Integer.MIN_VALUE;
		mLastSeekOperation = null;
		mIsSeekRequested = false;

		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED);
	}

	/**
	 * Resume current playback. This method is also used to restart playback of a stream that
	 * was paused because an event-filtering plugin returned false on onBeforeLoad.
	 */
	@Override
	public void resume() {
		if (mLoadWasInterruptedByPlugin) {
			LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
			mLoadWasInterruptedByPlugin = false;
			requestPlaybackStart();
		} else {
			// If a pause was called prior resuming the state must be changed too
			mPaused = false;
			if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
				mPlayerCodecHelper.setPlayingPauseState(true);
			}
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED);
		}
	}

	/**
	 * Stop current playback.
	 */
	@Override
	public void stop() {
		synchronized (mLockObj) {
			// A stop during loading is deferred until the first buffer or a null helper is seen in
			// processBuffer. Without this, the load would restart the player after the stop.
			if (mIsLoading) {
				Log.d(TAG, "Media is loading: delaying stop"); //$NON-NLS-1$
				delayedStop();
			} else {
				// Stopping an already stopped player does nothing, so the stop event fires at most
				// once.
				if (mServerState != ServerState.IS_STOPPED) {
					// This flag is just for letting know that the play back was stopped
					// It will be put to false only when a video starts playing
					mFinished = true;
					mServerState = ServerState.IS_STOPPED;
					stop(true);
					mDelayedSeekPos = Integer.MIN_VALUE;
					mLastSeekOperation = null;
					mIsSeekRequested = false;
					mServerState = ServerState.IS_STOPPED;
					if (mDebuggingActive) {
						postDebugData();
					}
					// During the OMX fallback restart, no stop event is sent to listeners.
					if (!mOMXfallback) { // Do not fires stop in case an Error is being fired
						fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);	
					}
					
				}
			}
			// Abort any pending Octoshape play request.
			OctoSystemBuilder.requestPlayAbort();

		}

	}

	private void stop(boolean freeResources) {
		LogManager.log(TAG, "Stopping player (" + freeResources + ")");

		mHlsClient.stop(freeResources);

		if (freeResources) {
			if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
				mPlayerCodecHelper.setPlayingPauseState(false);
				mPlayerCodecHelper.releasePlayer();
			}
		}

		mMediaPlaybackStarted = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogManager.log(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
		
		synchronized (this) {
			if (mWidth != width || mHeight != height) {

				mWidth = width;
				mHeight = height;
			}
			
			if (mPendingPlay) {
				mPendingPlay = false;
				mPlayHandler.postDelayed(mPlayTask, 200);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mAudioMode)
		{
			//No need to create surfaces for audio, no way to hookup either MediaPlayer or MediaCode
			return;
		}
		else if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			mPlayerCodecHelper.setSurface(holder.getSurface());
		} 
		else {
			LogManager.log(TAG, "Surface could not be set. Native Media player not created");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed");
	}

	@Override
	public boolean processBuffer(String url, byte[] data, int bitrate, boolean lastSegment, boolean forceDiscontinuity, int segmentPosition, int segmentOffset,
			boolean segmentAfterSeek) {
		boolean res = true;
		mLock.lock();
		try {
			boolean discontinuity = false;
			boolean formatChange = false;
			boolean isSeeking = false;
			int seekOffset = 0;
			Log.d(TAG, "processBuffer start: " + url);

			// The helper is null after detach or destroy. A stop that was deferred during loading
			// is carried out here so it is not lost.
			if (mPlayerCodecHelper == null) {
				LogManager.log(TAG, "Process Buffer returning. mNativeMediaPlayer is null");
				if (mDelayedStop) {
					mIsLoading = false;
					stop();
					mDelayedStop = false;
				}
				return false;
			}
			// Buffers are only accepted while waiting for start or playing. After a stop they are
			// refused.
			if (mServerState != ServerState.IS_PLAYING && mServerState != ServerState.IS_WAITING_FOR_START) {
				LogManager.log(TAG, "Process Buffer returning. State: " + mServerState);
				return false;
			}
			//for MediaCodec: clear buffer on seek otherwise we get frozen image if the seek was on its web server
			// streaming mediaplayer clears buffer on seek in native code and not here
			if(segmentAfterSeek && mPlayerCodecHelper instanceof MediaCodecHelper){
				mPlayerCodecHelper.clearBuffer();
				if (!mPaused) {
					mPlayerCodecHelper.setPlayingPauseState(true);
				}			
			}

			// A pending seek result is consumed by exactly one buffer. That buffer resumes
			// playback unless the player is paused and is marked as a discontinuity, unless it is
			// already a format change.
			if (mLastSeekOperation != null) {
				if (!mPaused) {
					mPlayerCodecHelper.setPlayingPauseState(true);
				}
				isSeeking = true;
				seekOffset = mLastSeekOperation.Offset;
				mLastSeekOperation = null;
			}

			// SWITCH_PROCESSED turns only the next buffer into a format change, then the state
			// returns to NO_SWITCH.
			if (getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED) {
				formatChange = true;
				setBitrateSwitchState(BitrateSwitchState.NO_SWITCH);
			}
			
			if(isSeeking && !formatChange){
				discontinuity = true;				
			}
			
			if(forceDiscontinuity){
				discontinuity = true;
			}

			// if ForceFormatChange is on then we assume all discontinuities are format changes
			if (discontinuity && mForceFormatChange) {
				formatChange = true;
			}

			// While a seek is pending, segments that do not come from the seek are dropped rather
			// than enqueued. res stays true so the segment is not reported as failed.
			if (mIsSeekRequested && !segmentAfterSeek) {
				LogManager.log(TAG, "Enqueue buffer: ignoring segment while seek is requested");
				res = true;
			} else {
				res = mPlayerCodecHelper.enqueueBuffer(url, data, discontinuity, formatChange, bitrate, lastSegment, segmentPosition, segmentOffset);
			}

			// Counting the first samples queued (up to 10).
			if (mSamplesInCache < 10) {
				mSamplesInCache++;
			} 
			if (isSeeking) {
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
				
				if(!mHardwareSeekingProtection) {
					// Normal seek: seek completion is reported right away
					fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED, seekOffset, 0);
					fireExtendedEvent(1, url, data);
					mIsSeekRequested = false;
				} else {
					// Multiple Seek Protection: If multiple Seeks are needed then a cool-off period is introduced
					//  between delivering a seek-complete notification to client and start rendering frames again
					
					final int completedSeekOffset = seekOffset;
					// With seek protection on, the seek-complete events and the clearing of
					// mIsSeekRequested are delayed by 3000 ms on a separate thread. Any seek()
					// call arriving in that window is ignored.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(MULTIPLE_SEEKS_PROTECTION_DELAY);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mIsSeekRequested = false;
							fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED, completedSeekOffset, 0);
							fireExtendedEvent(1, url, data);
						}
					});
					t.start();	

				}
				// Restoring the paused state the player had before seeking.
				if (mWasPausedBeforeSeeking) {
					mWasPausedBeforeSeeking = false;
					pause();
				}
			}
			else
			{
				fireExtendedEvent(1, url, data);
			}

			// The first buffer enqueued successfully while waiting for start begins playback and
			// ends loading. Any play or stop request deferred during loading is carried out only
			// at this point.
			if (res && mServerState == ServerState.IS_WAITING_FOR_START) {
				LogManager.log(TAG, "Starting playback");
				
				mPlayerCodecHelper.setPlayingPauseState(true);
				
				mServerState = ServerState.IS_PLAYING;
				mMediaPlaybackStarted = true;
				if (!mOMXfallback)
					fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED);
				mOMXfallback = false;
				mIsLoading = false;
				
				// Only the most recent deferred URL is kept. Playing it starts a fresh load, and
				// the rest of this buffer's processing is skipped.
				if (mDelayedUrl != null) {
					playInternalUrl(mDelayedUrl, mDelayedAudioOnly, mDelayedPosition);
					// Returning early; mLock is unlocked by the finally block
					return true;
				}

				if (mDelayedStop) {
					mDelayedStop = false;
					stop();
					// Returning early; mLock is unlocked by the finally block
					return true;
				}

				// Starts the 500 ms position polling loop in mPlayHandler.
				Message msg = mPlayHandler.obtainMessage(1);
				mPlayHandler.sendMessage(msg);
			}

			// Calculating the best bitrate for the current bandwidth available.
			int currentBandwidth = mHlsClient.getClientBandwidth() * 1000;
			Log.d(TAG, "processBuffer: Current bandwidth: " + currentBandwidth);
			// Saving the new bandwidth measurement and getting the best bitrate for this bandwidth.
			mBandwidthManager.addMeasurement(currentBandwidth);
			mLastReportedBandwidth = mBandwidthManager.getEstimatedBandwidth();
			int recommendedBitrateIndex = calculateBestBitrate(mLastReportedBandwidth);

			// Firing the bandwidth adaption event and adding the information of the recommended bitrate
			// index.
			fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_BANDWIDTH_MEASURE, mLastReportedBandwidth, recommendedBitrateIndex);

			// Calculate if a bitrate switch is needed.
			boolean isBitrateSwitchNeeded = mBitrateSelector.isBitrateSwitchNeeded(url, currentBandwidth);

			LogManager.log(TAG, "Bitrate switch needed: " + isBitrateSwitchNeeded);

			// Applying bitrate change if any.
			if (!isBitrateSwitchNeeded && mDelayedSeekPos == Integer.MIN_VALUE) return res;

			// Scheduling the bitrate change.
			// The task waits until mSegmentTSoffset is not zero and then it does the bitrate switch,
			// or the seek operation if only a delayed seek is pending.
			final String segmentUrl = url;
			final boolean isBitrateSN = isBitrateSwitchNeeded;
			Timer bitrateSwitchTimer = new Timer();
			bitrateSwitchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						mLock.lock();
						// Wait until we get some information about the time position of the current sample.
						while (mSegmentTSoffset == 0 && !mFinished) {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// A switch takes priority; a pending delayed seek position is handed to
						// the switch so the new variant starts there. The delayed seek runs on its
						// own only when no switch is needed.
						if (isBitrateSN) {
							setBitrateSwitchState(BitrateSwitchState.SWITCH_PROCESSED);

							if (mDelayedSeekPos != Integer.MIN_VALUE) {
								LogManager.log(TAG, "Doing bitrate switch with position (" + mDelayedSeekPos + "): " + segmentUrl);
								mBitrateSelector.doSwitchBitrate(segmentUrl, mDelayedSeekPos);
							} else {
								LogManager.log(TAG, "Doing bitrate switch: " + segmentUrl);
								mBitrateSelector.doSwitchBitrate(segmentUrl, -1);
							}
						} else {
							if (mDelayedSeekPos != Integer.MIN_VALUE) {
								LogManager.log(TAG, "Doing async seek");
								seekInternal(mDelayedSeekPos);
							}
						}
					} finally {
						mLock.unlock();
					}
				}
			}, 200);

			if (isBitrateSwitchNeeded) {
				// Save current bitrate (before change). This is used for calculating if there is a change on
				// the current bitrate, if there is then we raise a BITRATE_SWITCH_DONE event.
				mBitrateBeforeSwitch = getCurrentBitrate();
				// Marks the switch as requested, which fires the switch-requested event. The timer
				// later moves the state to SWITCH_PROCESSED, and the next buffer consumes it as a
				// format change.
				setBitrateSwitchState(BitrateSwitchState.SWITCH_REQUESTED);
			}

			LogManager.log(TAG, "Process Buffer returning. Bitrate: " + isBitrateSwitchNeeded);
			// False tells the caller a bitrate switch was scheduled for this segment. True is
			// returned when only a delayed seek was scheduled.
			return !isBitrateSwitchNeeded;
		} finally {
			mLock.unlock();
		}
	}

	@Override
	public int getBuffersInQueue() {
		if (mPlayerCodecHelper != null) {
			return mPlayerCodecHelper.getBufferInQueue();
		}

		return 0;
	}

	@Override
	public boolean forceBufferProcessing() {
		// Advanced mode doesn't have to force buffer update for triggering 'ENTER_FRAME' events
		return false;
	}

	private void releaseSurface() {
		if (mVideoSurfaceHolder != null) {
			Surface s = mVideoSurfaceHolder.getSurface();
			if (s != null) {
				try {
					// release is looked up by reflection. Any failure is only logged.
					Method method = s.getClass().getDeclaredMethod("release");
					method.invoke(s);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDetachedFromWindow() {
		LogManager.log(TAG, "View Detached");
		mQuit = true;

		// stop() runs before the engine shuts down so the HLS client and decoder are released
		// first. The shutdown holds mLockObj, the same lock playStandardURL and onError use.
		stop();

		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			synchronized (mLockObj) {
				mPlayerCodecHelper.shutdownNativeMediaEngine();
				mPlayerCodecHelper.close();
				mPlayerCodecHelper = null;
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Do the seek operation.
	 * 
	 * @param iInNewPos New player position
	 */
	private void seekInternal(final int iInNewPos) {
		mLock.lock();
		try {
			if (mPlayerCodecHelper != null) {
				mPlayerCodecHelper.clearBuffer();
			}
			mSamplesInCache = 0;
			if (mMediaResource.getDeliveryMode() == 1 && mMediaResource.getOctoshapeStream().osaSeek){
				if (!mMediaResource.getOctoshapeStream().isLive) {
					mMediaResource.getOctoshapeStream().sp.requestPlayOndemandMediaTimePosition(iInNewPos);
				} else {
					// For live Octoshape streams the position becomes a latency from the live
					// edge. For example, maxDVR 3600 and a position of 3000 give 600.
					mMediaResource.getOctoshapeStream().offsetDVR = (int)mMediaResource.getOctoshapeStream().maxDVR - iInNewPos;
					mMediaResource.getOctoshapeStream().sp.requestPlayLiveWithLatency(mMediaResource.getOctoshapeStream().maxDVR - iInNewPos);
				}
				mLastSeekOperation = mHlsClient.octoshapeSeekTo(iInNewPos, mMediaResource.getOctoshapeStream().isLive, getStreamDuration());		
			} else {
				mLastSeekOperation = mHlsClient.seekTo(iInNewPos);
			}
			// An invalid seek clears all seek state before calling resetPosition. Otherwise the
			// seek() call made there would be ignored as a seek still in progress.
			if (mLastSeekOperation == null) {
				LogManager.log(TAG, "seekInternal(" + iInNewPos + ") operation not valid");
				mIsSeekRequested = false;
				mLastSeekOperation = null;
				mDelayedSeekPos = Integer.MIN_VALUE;
				resetPosition();
				return;
			}

			LogManager.log(TAG, "Seek result. Offset: " + mLastSeekOperation.Offset + ". Url: " + mLastSeekOperation.SegmentUrl);

			mDelayedSeekPos = Integer.MIN_VALUE;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * After a failed seek, live streams jump to the live point. Other streams go to the requested
	 * start position, or to 0 if none was set (-1).
	 */
	private void resetPosition()
	{
		if (isLive())
		{
			Log.e(TAG, "Invoking seekToLive() after invalid seekTo()");
			seekToLive();
		}
		else
		{
			boolean startPositionIsSet = mStartPosition != -1;
			
			if (startPositionIsSet)
			{
				Log.e(TAG, "Invoking seek(mStartPosition) after invalid seekTo(), mStartPosition is " + mStartPosition);
				seek(mStartPosition);
			}
			else
			{
				Log.e(TAG, "Invoking seek(0) after invalid seekTo()");
				seek(0);
			}
		}
	}

	/**
	 * Change player position.
	 * 
	 * @param newPositionInSeconds New player position
	 */
	@Override
	public void seek(final int newPositionInSeconds) {
		LogManager.log(TAG, "Seek operation received: " + newPositionInSeconds);
		// Only one seek is in flight at a time. Later requests are dropped, not queued.
		if (mIsSeekRequested || mLastSeekOperation != null) {
			LogManager.log(TAG, "Seek operation ignored: processing a previous seek");
			return;
		}
		
		if (mPlayerCodecHelper == null || !mPlayerCodecHelper.isLibraryLoaded()) {
			return;
		}

		// (mSegmentTSoffset != 0) == asset has been loaded, started by the
		// native library
		// That means onStartBuffering and releaseBuffer has been called
		// within that state seek may happen
		if (mSegmentTSoffset != 0) {
			// In some conditions the native player may enter in PAUSE_MODE
			// and be UNABLE to make seeks
			// - This firstly happens when segmentQueue reaches start_sample
			// and when forces itself pause
			mPlayerCodecHelper.setPlayingPauseState(false);
		}

		mIsSeekRequested = true;

		// Notifying listeners that a seek is about to start.
		fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_STARTED);
		
		// The seek is postponed while a switch is being processed, while loading, or while the
		// time offset is unknown. mDelayedSeekPos is then picked up by the timer scheduled in
		// processBuffer.
		if (getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED || mIsLoading || mSegmentTSoffset == 0) {
			// Delaying the seek.
			LogManager.log(TAG, "Delaying the seek: " + newPositionInSeconds + ", state=" + getBitrateSwitchState() + ", mIsLoading=" + mIsLoading
					+ ", mSegmentTSoffset=" + mSegmentTSoffset);
			mDelayedSeekPos = newPositionInSeconds;

			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
		} else {
			// Resume the playback if it was paused.
			if (isPaused()) {
				// A paused player is resumed so the seek can complete. processBuffer pauses it
				// again afterwards.
				mWasPausedBeforeSeeking = true;
				resume();
			}
			LogManager.log(TAG, "Doing the seek: " + newPositionInSeconds);

			// Doing the seek asynchronously.
			Thread t = new Thread(new Runnable() {
				// The position is copied into the runnable so the thread seeks to this request's
				// value.
				int p = newPositionInSeconds;

				@Override
				public void run() {
					fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
					seekInternal(p);
				}
			});
			t.start();
		}
	}

	@Override
	public void seekToLive() {
		if (isLive()) {
			seek((int) getDVRLength());
		}
	}

	// Although not required, the bitrate switching requires the stream to be seekable in order to mantain
	// the playback at the current stream position. This is especially clear on VOD, were the player needs to
	// do the special calculations required for mantaining the play position when switching between bitrates.
	@Override
	public void switchBitrateUp() {
		if (mBitrateSelector != null) {
			mBitrateSelector.switchBitrateUp();
		}
	}

	// Although not required, the bitrate switching requires the stream to be seekable in order to mantain
	// the playback at the current stream position. This is especially clear on VOD, were the player needs to
	// do the special calculations required for mantaining the play position when switching between bitrates.
	@Override
	public void switchBitrateDown() {
		if (mBitrateSelector != null) {
			mBitrateSelector.switchBitrateDown();
		}
	}

	@Override
	public void setMaxBitrate(int iMaxBitrate) {
		if (mBitrateSelector != null) {
			mBitrateSelector.setMaxBitrate(iMaxBitrate);
		}
		// The value is stored so a selector created by a later load also gets it.
		mMaxBitrate = iMaxBitrate;
	}

	@Override
	public void setBitrateToPlay(int bitrateIndex) {

		for (VariantItem bandwidth : mAvailableBandwidths) {
			Log.d(TAG, "Bitrate:" + bandwidth);

		}
		mBitrateSelector.setBitrateToPlay(bitrateIndex);
	}

	@Override
	public void setStartingBitrateIndex(int index) {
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
			return mAvailableBandwidths[index].getBitrate();
		}

		return 0;
	}

	@Override
	public int getIndexByBitrate(int bitrate) {
		int res = 0;
		if (mAvailableBandwidths != null) {
			for (int i = 0; i < mAvailableBandwidths.length; i++) {
				// Yields the highest index whose bitrate is not above the given value, or 0 if
				// none qualifies.
				if (bitrate >= mAvailableBandwidths[i].getBitrate()) {
					res = i;
				}
			}
		}

		return res;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlaybackStarted && !mPaused;
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public boolean isError() {
		// Not supported in this mode
		return false;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public boolean isSeeking() {
		return (mLastSeekOperation != null || mIsSeekRequested);
	}

	@Override
	public boolean isAudioOnly() {
		return false;
	}

	@Override
	public boolean isLive() {
		if (mMediaResource.getDeliveryMode() == 1) {
			return mMediaResource.getOctoshapeStream().isLive;
		}
		return mHlsClient.isLive();
	}

	@Override
	public int getCurrentStreamPosition() {
		// A not-playing result of -1 ms becomes 0 s through integer division.
		return (int) getCurrentStreamPositionMS() / 1000;
	}

	@Override
	public Date getCurrentStreamPositionAsDate() {
		calculateDVRPosition();
		return mPositionAsDate;
	}

	@Override
	public int getPositionInDVR() {
		return calculateDVRPosition();
	}

	@Override
	public long getDVRLength() {
		return mHlsClient.getDVRLength();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			synchronized (mLockObj) {
				mPlayerCodecHelper.shutdownNativeMediaEngine();
				mPlayerCodecHelper.close();
				mPlayerCodecHelper = null;
			}
		}
		if (mMediaResource != null && mMediaResource.getDeliveryMode() == 1) {
			octoAdapter.shutdownOctoshapeService();
		}
		// releaseSurface runs after the context is cleared. It uses only the surface holder.
		mContext = null;
		
		releaseSurface();
	}

	@Override
	public String getStreamsInfo() {
		String res = "";
		if (mAvailableBandwidths != null) {
			for (int i = 0; i < mAvailableBandwidths.length; i++) {
				res = res + "Bandwidth: " + mAvailableBandwidths[i].getBitrate() + " Kbps; ";
			}
		}

		return res;
	}

	@Override
	public int getStreamDuration() {
		if (mMediaResource.getDeliveryMode() == 1)
		{
			return (int) mMediaResource.getOctoshapeStream().getOsaDuration();	
		}
		if (isLive()) {
			return 0;
		}
			
		return mHlsClient.getDuration();
	}

	@Override
	public long getCurrentBitrate() {
		boolean isOcto = (mMediaResource != null && mMediaResource.getOctoshapeStream() != null);
		
		if (isOcto) {
			return mMediaResource.getOctoshapeStream().bitrate ;
		}
		
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			return mPlayerCodecHelper.getBitrateOfLastSegmentPushed();
		}

		return BITRATE_NOT_REPORTED;
	}

	@Override
	public void setFullScreenMode(int mode) {
		Log.i(TAG, "Calling setFullScreen: " + mode);
		mFullscreenMode = mode;
		// Mode 1 sizes the view to the video. setFullScreen maps true to mode 3 and false to mode
		// 1.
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
		return 0;
	}

	@Override
	public int getBitratesSwitchesUp() {
		return 0;
	}

	@Override
	public int getBitratesSwitchesDown() {
		return 0;
	}

	@Override
	public int getRebuffers() {
		return 0;
	}

	@Override
	public double getRebufferingTime() {
		return 0;
	}

	/**
	 * Get the segment URL corresponding to the current position. By 'segment
	 * URL' we mean 'playlist URL' as well
	 * 
	 * @return Current segment URL
	 */
	@Override
	public String getCurrentSegmentUrl() {
		String result = "";

		// Get the segment url corresponding to the current position or an empty string otherwise
		// (also once detached: the segment timer still asks).
		PlayingSegmentInfo info = new PlayingSegmentInfo();
		int res = mPlayerCodecHelper != null ? mPlayerCodecHelper.getCurrentPosition(info) : -1;
		if (res == 0) {
			result = info.path;
		} 

		return result;
	}

	@Override
	public float getFPS() {
		return mVideoFrameRate;
	}

	@Override
	public void setHLSStartingAlgorithm(int mode) {
		mInitialBitrateSelection = mode;
	}

	@Override
	public void setManualSwitching(boolean bInValue) {
		if (mBitrateSelector != null) {
			mBitrateSelector.setManualBitrateSwitching(bInValue);
		}

		// The flag is stored so the selector built in loadMainPlaylist picks it up.
		mManualBitrateSwitching = bInValue;
	}

	@Override
	public long getBytesLoaded() {
		return mHlsClient.getNumberOfBytesDownloaded();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure. Width: " + widthMeasureSpec + " Height: " + heightMeasureSpec + " FullScreen: " + mFullscreenMode);

		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

		Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure 2. Width: " + width + " Height: " + height + " mVideoWidth: " + mVideoWidth + " mVideoHeight: "
				+ mVideoHeight);

		if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO) {

			if (mVideoWidth > 0 && mVideoHeight > 0) {
				// Letterboxing in mode 2 keeps the aspect ratio. For example, a 1280x720 video in
				// a 1000x1000 area gives a height of 1000*720/1280 = 562.
				if (mVideoWidth * height > width * mVideoHeight) {
					// Image too tall, correcting
					height = width * mVideoHeight / mVideoWidth;
				} else if (mVideoWidth * height < width * mVideoHeight) {
					// Image too wide, correcting
					width = height * mVideoWidth / mVideoHeight;
				}
			}
		} else if (mFullscreenMode == FULLSCREEN_MODE_NONE) {

			width = mVideoWidth;
			height = mVideoHeight;
		}

		this.setMeasuredDimension(width, height);

		mVideoSurfaceHolder.setFixedSize(width, height);

		Log.i(TAG, "onMeasure - Setting size: " + width + 'x' + height);
	}

	// Start playing the video unless the view is quitting.
	private Runnable mPlayTask = new PlayTask();

	// Notification that the content size was set.
	private Runnable mVideoSize = new Runnable() {
		@Override
		public void run() {
			if (mQuit) {
				return;
			}

			LogManager.log(TAG, "setting Video size!!!");

			LogManager.log(TAG, "Setting size of the video surface");

			mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		}
	};

	/**
	 * Set the initial position/date on live streaming. This time is saved for calculating play time when
	 * getCurrentStreamPositionAsDate is called and the stream is live.
	 */
	private void setInitialLiveTime() {
		// Runs once per load, because playStandardURL resets mInitialLiveTime to -1.
		if (mInitialLiveTime <= 0) {
			mInitialLiveTime = getCurrentStreamPosition();
			mInitialLiveDate = new Date();

			LogManager.log(TAG, "Time - Initial time position: " + mInitialLiveTime);
			LogManager.log(TAG, "Time - Initial time date: " + mInitialLiveDate);
		}
	}

	/**
	 * Calculate the current time/date with the current play info on the live playlist and the time/date
	 * when the play was started.
	 */
	private int calculateDVRPosition() {
		PositionResult positionRes = null;
		int positionInDVR = 0;
		Date positionAsDate;
		boolean firePositionEvent = false;

		if (isPlaying()) {
			PlayingSegmentInfo info = new PlayingSegmentInfo();
			int res = -1;
			if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
				
				res = mPlayerCodecHelper.getCurrentPosition(info);
			}
			if (res == 0) {
				positionRes = mHlsClient.getPosition(info.path, info.offset);
			} else {
				positionRes = null;
			}

			if (positionRes != null) {
				positionInDVR = positionRes.getPositionInDVR();

				positionAsDate = new Date();
				// The date is now minus the distance to the live edge. For example, a DVR length
				// of 600 and a position of 540 give a date 60 s before now.
				positionAsDate.setTime(positionAsDate.getTime() - (mHlsClient.getDVRLength() - positionInDVR) * 1000);
			} else {
				// With no position result, the player is taken to be at the live edge, at the
				// current time.
				positionInDVR = mHlsClient.getDVRLength();

				positionAsDate = new Date();
			}

			// The position event fires only when the DVR position or the second-level date
			// changes, and not during a seek.
			if (positionInDVR != mPositionInDVR || !Utils.equalDatesSecondLevel(positionAsDate, mPositionAsDate)) {
				mPositionInDVR = positionInDVR;
				mPositionAsDate = positionAsDate;
				firePositionEvent = true;
			}
		}

		if (firePositionEvent) {
			LogManager.log(TAG, "Position In DVR: " + mPositionInDVR + ", Date: " + mPositionAsDate);

			if (!isSeeking()) {
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
			}
		}

		return mPositionInDVR;
	}

	private void setBitrateSwitchState(BitrateSwitchState state) {
		mBitrateSwitchState = state;
		
		if (state == BitrateSwitchState.SWITCH_REQUESTED) {
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH_REQUESTED);
		}
	}

	private BitrateSwitchState getBitrateSwitchState() {
		return mBitrateSwitchState;
	}

	// Handler for the periodic position polling while playing and the bitrate switch detection.
	private Handler mPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mMediaPlaybackStarted) {
					if (isLive()) {
						setInitialLiveTime();

						if (!isSeeking()) {
							fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
						}
					} else {
						// For VOD the position event fires only when the whole-second position
						// changes.
						if (mLastReportedPosition != getCurrentStreamPosition()) {
							mLastReportedPosition = getCurrentStreamPosition();
							fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
						}
					}

					// Polling continues every 500 ms only while playback has started. Stopping
					// ends the loop.
					msg = obtainMessage(1);
					sendMessageDelayed(msg, 500);
				}

				// Detecting if there is a change on the current bitrate. If there is a change then
				// raising a BITRATE_SWITCH_DONE event.
				if (mBitrateBeforeSwitch != -1 && mBitrateBeforeSwitch != getCurrentBitrate()) {
					mBitrateBeforeSwitch = -1;
					fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH);
				}

				break;
			}
		}
	};

	@Override
	public int onVideoPropertiesChange(int width, int height, int frameRate, int bitRate) {
		LogManager.log(TAG, "onVideoPropertiesChange java called!");

		mVideoWidth = width;
		mVideoHeight = height;
		mVideoFrameRate = frameRate;
		mPlayHandler.post(mVideoSize);
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SIZE_CHANGE);

		return 0;
	}

	@Override
	public int onAudioPropertiesChange(int channels, int sampleRate, int bitRate) {
		LogManager.log(TAG, "onAudioPropertiesChange java called!");
		
		return 0;
	}

	@Override
	public int onStartBuffering() {
		LogManager.log(TAG, "onStartBuffering java called!");

		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
		return 0;
	}

	@Override
	public int onEndBuffering() {
		LogManager.log(TAG, "onEndBuffering java called!");

		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
		return 0;
	}

	@Override
	public int onPlaybackFinished() {
		LogManager.log(TAG, "onPlaybackFinished java called!");
		mMediaPlaybackStarted = false;
		mFinished = true;
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);

		return 0;
	}

	@Override
	public int onError() {

		// On a decoding error in video mode the player falls back to the OMX decoding module
		// and restarts playback (a bit after the current position, or at the live point).
		// In audio mode playback is stopped.
		if(!mAudioMode)
		{
			int position = 0;
		
			boolean isLive = isLive();
			if(!isLive){
				position = getCurrentStreamPosition();
			}
			// Without the native library there is nothing to fall back to, so an error is reported
			// and playback stops.
			if (!mPlayerCodecHelper.isLibraryLoaded())
				{
					stopPlayback();
					return 0;
				}
	
			Log.d(TAG, "onError MediaCodec: using NativeMediaPlayerHelper");
			try{
				// calling Native NativeMediaPlayerHelper has to be in sync
				synchronized (mLockObj) {
					setOMXDecodingEngine();
				}
				}
			catch(Exception ex){
				Log.e(TAG, "onError: " + ex.getMessage());
				stopPlayback();
				return 0;
			}
			// Zeroing the offset makes the new decoder recapture its time base.
			mSegmentTSoffset = 0;
			
			// mOMXfallback suppresses the stop, load and start events, so the restart looks like a
			// single continuous playback. It is cleared when playback starts or an error is
			// reported.
			mOMXfallback = true;
			stop();
			if(!isLive){
				// VOD restarts 5 s after the position reached. Live restarts with -1, meaning no
				// start position.
				play(mMediaResource, position + 5);			
			}
			else{
				play(mMediaResource, -1);
			}
		}
		else
		{
			Log.d(TAG, "onError MediaCodec: stopping playback");
			stopPlayback();
		}		
		return 0;
	}

	/**
	 * Reports error code 6 at most once. Once finished, nothing more happens.
	 */
	private void stopPlayback() {
		if (!mFinished) {
			mLastErrorCode = ERROR_TS_SEGMENT_INVALID;
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
			mIsLoading = false;
			stop();
		}
	}

	@Override
	public Boolean isBitrateSupported(int iBitrateIndex) {
		Boolean bValid = false;

		// Indexes outside the variant list are unsupported.
		if (iBitrateIndex >= 0 && iBitrateIndex < mAvailableBandwidths.length) {
			bValid = true;
			VariantItem variant = mAvailableBandwidths[iBitrateIndex];

			bValid = isBitrateResolutionSupported(variant) && isBitrateVideoCodecSupported(variant);
		}

		return bValid;
	}

	private Boolean isBitrateResolutionSupported(VariantItem variant) {
		Boolean bResult = true;

		// With no density or no known size of the variant, it is accepted.
		if (mScreenDensity == 0 || variant.getHeight() == 0 || variant.getWidth() == 0) {
			return bResult;
		}

		// Screen resolution enforcement goes here
		if (mScreenDensity != DisplayMetrics.DENSITY_HIGH && (variant.getWidth() > 800 || variant.getHeight() > 600)) {
			int landscapeWidth = 0;
			int landscapeHeight = 0;

			if (mMaxScreenWidth > mMaxScreenHeight) {
				landscapeWidth = mMaxScreenWidth;
				landscapeHeight = mMaxScreenHeight;
			} else {
				landscapeWidth = mMaxScreenHeight;
				landscapeHeight = mMaxScreenWidth;
			}

			if ((variant.getWidth() > landscapeWidth) || (variant.getHeight() > landscapeHeight)) {
				bResult = false;
			}
		}

		return bResult;
	}

	private Boolean isBitrateVideoCodecSupported(VariantItem variant) {
		// An empty profile is accepted; any other profile than "Baseline" is rejected.
		if (variant.getVideoProfile().length() > 0 && !"Baseline".equals(variant.getVideoProfile())) {
			return false;
		}

		return true;
	}

	@Override
	public void setLastErrorCode(int errorCode, int httpErrorCode) {
		// Setting the error codes.
		mLastHttpErrorCode = httpErrorCode;
		// -1 maps to error code 4. HTTP statuses map as follows: 403 gives 3, other 4xx and 5xx
		// give 2, and anything else gives 1.
		if (errorCode == -1) {
			mLastErrorCode = ERROR_FORMAT_UNKNOWN;
		} else {
			mLastErrorCode = getErrorCode(mLastHttpErrorCode);
		}

		if (!mFinished) {
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
			mIsLoading = false;
			mOMXfallback = false;
		}
	}

	private int getErrorCode(int httpErrorCode) {
		int errorCode;

		if (httpErrorCode == 403) {
			errorCode = ERROR_NETWORK_SECURITY_ISSUE;
		} else if (httpErrorCode >= 400 && httpErrorCode < 600) {
			errorCode = ERROR_NETWORK_RESOURCE_DONT_EXIST;
		} else {
			errorCode = ERROR_NETWORK_UNAVAILABLE;
		}

		return errorCode;
	}

	@Override
	public long getCurrentStreamPositionMS() {
		long timePosition = -1;
		if (mServerState == ServerState.IS_PLAYING && mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded()) {
			// Zero means the offset is not known yet. It is captured lazily on the first query
			// made while playing, and a zero reading leaves it unset so the next call tries again.
			// seek() and the bitrate switch timer both wait on this value becoming non-zero.
			if (mSegmentTSoffset == 0) {
				// This is the first call to the system after receiving a
				// buffer for processing.
				// The time offset of the current sample is saved in the
				// mSegmentTSoffset variable.
				mSegmentTSoffset = mPlayerCodecHelper.getTimePosition();

				if (mSegmentTSoffset != 0) {
					// The start position offset is in seconds and is scaled to milliseconds, so
					// positions count from the requested start point and not from the transport
					// stream origin.
					mSegmentTSoffset -= mHlsClient.getStartPositionOffset() * 1000;
				}
			}

			// Position is the native time minus the offset captured at the first call and minus
			// mInitialTSFix, which each load resets to -1. For example, a first native time of
			// 12000 with a start offset of 2 s gives mSegmentTSoffset = 12000 - 2000 = 10000. A
			// later native time of 15000 then yields 15000 - 10000 - (-1) = 5001.
			timePosition = mPlayerCodecHelper.getTimePosition() - mSegmentTSoffset - mInitialTSFix;

		}

		return timePosition;
	}

	@Override
	public int getBandwidth() {
		if (mAvailableBandwidths == null || mBitrateSelector == null) {
			return 0;
		}

		int iBitrate = mBitrateSelector.getCurrentBitrate();
		if (iBitrate < 0) {
			iBitrate = mBitrateSelector.getStartingBitrate();
		}

		// The selector returns a variant index, not a bitrate. A negative value falls back to the
		// starting index before the lookup.
		if (iBitrate < mAvailableBandwidths.length) {
			return mAvailableBandwidths[iBitrate].getBitrate();
		}

		return 0;
	}

	private int calculateBestBitrate(int clientBandwidth) {
		if (mAvailableBandwidths == null) {
			Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
		}

		int iBitrateIndex = 0;

		for (int i = 0; i < mAvailableBandwidths.length; i++) {
			// Returns the last variant index before the first variant whose bitrate times 1.1
			// reaches the bandwidth, assuming variants are in ascending order. For example, with
			// 300000, 800000 and 1500000 and a bandwidth of 1000000: 330000 and 880000 pass,
			// 1650000 stops the loop, and the result is index 1. If the first variant already
			// reaches the bandwidth, the result is 0.
			if (mAvailableBandwidths[i].getBitrate() * 1.1 >= clientBandwidth) {
				break;
			}

			iBitrateIndex = i;
		}

		return iBitrateIndex;
	}

	/** {@inheritDoc} */
	@Override
	public void setForceFormatChange(boolean value) {
		mForceFormatChange = value;
	}

	/** {@inheritDoc} */
	@Override
	public void setHardwareSeekingProtection(boolean value) {
		mHardwareSeekingProtection = value;
	}

	@Override
	public void setAkamaiAlgorithmValue(int bitrate) {
		// Negative values are ignored and the previous starting bitrate is kept.
		if (bitrate >= 0) {
			// Saving the value.
			mAkamaiStartingBitrate = bitrate;
		}
	}

	/**
	 * Call to start playing after the current load is completed.
	 * 
	 * @param url Url of the stream to be played
	 * @param audioOnly Audio only flag
	 * @param position Start position in seconds
	 */
	private void delayedPlayback(String url, boolean audioOnly, int position) {
		mDelayedUrl = url;
		mDelayedAudioOnly = audioOnly;
		mDelayedPosition = position;
		mDelayedStop = false;
	}

	/**
	 * Call to stop playing after the current load is completed.
	 */
	private void delayedStop() {
		mDelayedUrl = null;
		mDelayedStop = true;
	}

	/** {@inheritDoc} */
	@Override
	public void setForceOMXdecoding(boolean value) {
		mForceOMXdecoding = value;
	}

	private int mNetsessionMode;

	@Override
	public int getNetsessionMode()
	{
		return mNetsessionMode;
	}

	@Override
	public void setNetSessionMode(int mode)
	{
	}

	@Override
    public void mute () {
            MuteHelper.mute(mPlayerCodecHelper);
    }
	
	@Override
    public void unmute () {
            MuteHelper.unmute(mPlayerCodecHelper);
    }

	@Override
	public TrackGroupArray getAvailableAudioTracks() {
		return null;
	}

	@Override
	public void switchAudioTrack(int trackIndex) { /* Not used */ }
	
	@Override
	public int getCurrentAudioTrackIndex() { return 0; }
	
	@Override
	public void setVideoBufferSize(int amountOfBuffersInQueue) {
		if (amountOfBuffersInQueue > 0 ) {
			if (amountOfBuffersInQueue > 100) {
				Log.d(TAG, "Buffer size might be too high, check value's validity");
			}
			
			// This limit is static, so it applies to every HlsClient and not just this view.
			HlsClient.MAX_MEDIABUFFERS_IN_QUEUE = amountOfBuffersInQueue;
		} else {
			Log.e(TAG,"Buffer size cannot be zero or negative, automatically using default buffer size");
		}
	}

	@Override
	public List<QualityLevel> getQualityLevels() { throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewHardwareAdvanced.class.getSimpleName() + " mode"); }
	@Override
	public void setQualityLevel(int index) { throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewHardwareAdvanced.class.getSimpleName() + " mode"); }

	@Override
	public long toUTC(int relativeTime) { return 0;}

	@Override
	public long fromUTC(int absoluteTime) { return 0;}
}
