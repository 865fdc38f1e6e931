package com.akamai.media;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.akamai.config.AMPConfig;
import com.akamai.config.AMPConfigLoader;
import com.akamai.config.Config;
import com.akamai.config.RequestPreSettings;
import com.akamai.exoplayer2.DefaultLoadControl;
import com.akamai.exoplayer2.ExoPlayer;
import com.akamai.exoplayer2.upstream.DefaultAllocator;
import com.akamai.exoplayer2.util.EventLogger;
import com.akamai.exoplayer2.util.PriorityTaskManager;
import com.akamai.media.elements.AMPFeedLoader;
import com.akamai.media.elements.DRMKey;
import com.akamai.media.elements.Media;
import com.akamai.media.elements.MediaFactory;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.Source;
import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.elements.loaders.PMDFactoryLoader;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.errors.IErrorBeacon;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.media.networking.IConnectionSwitchCallback;
import com.akamai.media.networking.NetworkSwitchingBroadcastReceiver;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.parser.feed.FeedParser;
import com.akamai.parser.feed.MediaParser;
import com.akamai.parser.utils.UtilsParser;
import com.akamai.poster.Poster;
import com.akamai.utils.AbortListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;
import com.akamai.utils.autorecovery.StreamAutorecovery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerContainer extends FrameLayout implements AMPFeedLoader.AMPFeedLoaderListener, IErrorBeacon,
		IConnectionSwitchCallback,
		MediaController.MediaPlayerControl,
		IPlayerEventsListener,
		AbortListener {
	
	private static final String TAG = "VideoPlayerContainer";

	public static final int MODE_NONE = 0;
	
	/**
	 * Software-based decoding mode
	 */
	public final static int MODE_SOFTWARE = 1;
	
	/**
	 * Android hardware-based decoding mode
	 */
	public final static int MODE_HARDWARE = 2;
	
	/**
	 * Android advanced hardware-based decoding mode
	 */
	public final static int MODE_HARDWARE_ADVANCED = 3;

	/**
	 * Android native player mode
	 */
	public final static int MODE_NATIVE_BASIC = 4;
	
	
	/**
	 * Exo hardware-based decoding mode for Jellybean and up
	 */
	public final static int MODE_EXO = 5;
	
	/**
	 * Automatic mode built on the specifics of the device (recommended)
	 */
	public final static int MODE_AUTOMATIC = 10;
	
	public static final int DELIVERY_MODE_HTTP = 0;
	public final static int DELIVERY_MODE_OCTOSHAPE = 1;

	
	private int mCurrentMode = MODE_NONE;
	
	private int mcurrentDeliveryMode = DELIVERY_MODE_HTTP;
	
	private VideoPlayerView mVideoPlayerView = null;
	
	private FeedParser mFeedParser = null;
	private MediaResource mediaResource;
		
	private AMPConfigLoader ampConfigLoader;
	private boolean isRemoteConfigAvailable = false;
	
	private OctoSystemBuilder osb;
	private OctoshapeAdapter octoshapeAdapter;

	private Poster poster = null;
	private String posterURL = "";

	private boolean abort;

	private ArrayList<VideoPlayerContainerCallback> mCallbacks = new ArrayList<VideoPlayerContainerCallback>();
	
	/**
	 * Static and shared by all containers; onPause() and onResume() of any instance change it.
	 */
	public static boolean isAppInBackground = false;
	
	/**
	 * Simple interface to provide callback methods from the container.
	 *
	 */
	public interface VideoPlayerContainerCallback{
		/**
		 * Callback method when the resource is full loaded
		 * @param mediaResource with all the resources
		 */
		public void onResourceReady(MediaResource mediaResource);
		/**
		 * Callback method when the resource could not be prepared
		 * @param id identifiers of the error
		 */
		public void onResourceError(ErrorType id, Exception exception);
		/**
		 * This method tells the player has been created
		 */
		public void onVideoPlayerCreated();
	}
	
	// settings for autorecovery
	private boolean retryOnConnectionChangesOnly;
	private boolean gotDisconnected;
	private int maxConnectionAttempts;
	private int attemptsRateInSeconds;
	/**
	 * Initialised while maxConnectionAttempts is still 0, so this starts at 0.
	 * enableAutoRecovery(int, int) does not update it.
	 */
	private int attemptsRemaining = maxConnectionAttempts;
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Log / stats
		Log.i("AMP SDK", "Akamai AMP SDK Android v6.111.e8 is starting, using Exo r2.7.1");
		Log.i("AMP SDK", "App name: " + Utils.getApplicationName(getContext()));
		Log.i("AMP SDK", "App version: " + Utils.getApplicationVersion(getContext()));
		Log.i("AMP SDK", "Device:");
		Log.i("AMP SDK", Utils.getDeviceInfo());
	}
	
	/**
	 * Constructor. 
	 * @param context
	 */
	public VideoPlayerContainer(Context context) {
		super(context);
		this.abort = false;
		//Reset all settings.
		Config.getConfig().clearConfig();
	}

	/**
	 * Constructor. 
	 * @param context
	 */
	public VideoPlayerContainer(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.abort = false;
		//Reset all settings.
		Config.getConfig().clearConfig();
	}

	
	/**
	 * The user can pass the URL config as json file and pass to the library to be used
	 * @param jsonConfigData the JSON to be used.
	 */
	public void setConfig(String jsonConfigData){
		this.isRemoteConfigAvailable  = true;
		Config.getConfig().configURL = jsonConfigData;
	}
	
	public void setConfigData(String configJsonData){
		Config.getConfig().isLocalJson = true;
		Config.getConfig().configJsonData = configJsonData;
	}	
 
	/**
	 * The user can pass the config object empty or with values to avoid using setters for parameters on each fields.
	 * @param ampConfig the Config Object to be used.
	 */
	public void setConfig(AMPConfig ampConfig){
		ampConfig.assignConfigToPlayer();
		Config.getConfig().isRemoteConfig = false;
	}
	
	/**
	 * Use this method to abort a playback.
	 * @param abort whether the playback should be aborted.
	 */
	public void abortPlayback(boolean abort) {
		this.abort = abort;
		if (mVideoPlayerView != null) {
			queueAbortRequest();
		}
	}
	
	/**
	 * Allows the access to the player.
	 * @return VideoPlayerView instance.
	 */
	public VideoPlayerView getVideoPlayer() {
		if (mVideoPlayerView == null) {
			String errorMessage = "The call to getVideoPlayer() should be done inside a VideoPlayerContainerCallback().onResourceReady() method, not before";
			LogManager.error(TAG, errorMessage);
		}

		return mVideoPlayerView;
	}
	
	/**
	 * Allows the access to the player.
	 * @return VideoPlayerView instance.
	 */
	public VideoPlayerView getAudioPlayer() {
		return mVideoPlayerView;
	}


	/**
	 * Set the AMP SDK with a default mode, it can be :
	 * MODE_AUTOMATIC recommended
	 * MODE_SOFTWARE
	 * MODE_HARDWARE
	 * MODE_HARDWARE_ADVANCED
	 * MODE_EXO
	 * MODE_NATIVE_BASIC
	 * 
	 * On Android 6.0+ MODE_SOFTWARE and MODE_HARDWARE fall back to MODE_HARDWARE_ADVANCED.
	 * 
	 * @param mode Integer constant
	 */
	public void setDefaultMode(int mode) {
		
		if (mode == MODE_AUTOMATIC) {
			String errorMessage = "Avoid calling setDefaultMode() with MODE_AUTOMATIC, the SDK does that automatically for you";
			LogManager.error(TAG, errorMessage);
		}
		
		mCurrentMode = processMode(mode);
	}

	/**
	 * getVideoPlayer() logs an error when no player exists yet; on a first load that message is
	 * expected here.
	 */
	private void createVideoPlayerView() {
		// remove the old instance if exists
		VideoPlayerView videoPlayerView = getVideoPlayer();
		if (videoPlayerView != null) {
			Utils.tryRemoveFromParent(videoPlayerView);
		}
		asignVideoPlayerViewBasedOnMode(mCurrentMode);
	}
	
	private void resetVideoPlayerView() {
		if (mVideoPlayerView != null) {
			mVideoPlayerView.stop();
			removeVideoViews();
			mVideoPlayerView = null;
		}
	}
	
	/**
	 * Resolves MODE_NONE and MODE_AUTOMATIC to a concrete engine mode. Explicit modes pass through
	 * unchanged; setMode() later swaps SOFTWARE and HARDWARE for HARDWARE_ADVANCED on Android
	 * 6.0+.
	 */
	private int processMode(int mode) {
		if (mode == MODE_NONE) {
			LogManager.error(TAG, "Incorrect mode selected (NONE), setting to AUTOMATIC");
			mode = MODE_AUTOMATIC;
		}
		
		// Kindle Fire devices at API level KitKat or below take priority over the Android 4.1+
		// check. PMD content goes to the native player and everything else to hardware advanced.
		if (mode == MODE_AUTOMATIC && 
				isKindleFire() && isFireOsVersion4OrBelow()) {
			// If it is Kindle Fire and OS < 5, fallback to native or hardware advanced
			if (isPmd()) {
				mode = MODE_NATIVE_BASIC;
			}
			else {
				mode = MODE_HARDWARE_ADVANCED;
			}
		}
		else if (mode == MODE_AUTOMATIC && Utils.isAndroid41_orAbove()) {
			// otherwise on Android 4.1+ EXO is used
			mode = MODE_EXO;
		}
		
		// if it still is on AUTOMATIC, it wasn't a Kindle Fire neither an OS >= 4.1 device
		if (mode == MODE_AUTOMATIC) {
			mode = checkSetOldModes(mode);
		}
		
		return mode;
	}
	
	private int checkSetOldModes(int mode) {
		
		int modeToSet = MODE_HARDWARE_ADVANCED;
		// Hardware advanced is used from Android 4.0 on. Below it a requested MODE_HARDWARE_ADVANCED
		// becomes MODE_HARDWARE, and an automatic mode picks by CPU core count.
		if (Utils.isAndroid40_orAbove() == false) {
			if (mode == MODE_HARDWARE_ADVANCED) {
				modeToSet = MODE_HARDWARE;
			}
			else {
				int cores = Runtime.getRuntime().availableProcessors();
				if (cores > 1) {
					modeToSet = MODE_SOFTWARE;
				}
				else {
					modeToSet = MODE_HARDWARE;
				}
			}
		}
		
		return modeToSet;
	}
	
	/**
	 * Prepare the player view and trigger the onVideoPlayerCreated callback
	 * @param mode
	 */
	private void asignVideoPlayerViewBasedOnMode(int mode) {
		setMode(mode);
		checkIsOctoshape();
		requestLayout();
		forceLayout();
		onVideoPlayerCreated();
	}
	
	/**
	 * Exactly one VideoPlayerView subclass is created and added to fill this container.
	 * mCurrentMode is overwritten when the requested mode falls back. Any value without a branch
	 * throws.
	 */
	private void setMode(int mode) {
		if(mode == MODE_EXO) {
			setExoBasedDecoding();
		}
		else if (mode == MODE_HARDWARE_ADVANCED) {
			setHardwareAdvancedDecoding();
		}
		else if (mode == MODE_NATIVE_BASIC) {
			setNativeBasic();
		}
		else if (mode == MODE_SOFTWARE) {
			if (Utils.isAndroid6_orAbove()) {
				Log.e(TAG, "Software mode is not available for Android 6.0+");
				Log.d(TAG, "Switching to Hardware Advanced Mode");
				mCurrentMode = MODE_HARDWARE_ADVANCED;
				setHardwareAdvancedDecoding();
			}
			else {
				setSoftwareDecoding();
			}
		}
		else if (mode == MODE_HARDWARE) {
			if (Utils.isAndroid6_orAbove()) {
				Log.e(TAG, "Hardware mode is not available for Android 6.0+");
				Log.d(TAG, "Switching to Hardware Advanced Mode");
				mCurrentMode = MODE_HARDWARE_ADVANCED;
				setHardwareAdvancedDecoding();
			}
			else {
				setHardwareDecoding();
			}
		}
		else {
			throw new IllegalStateException("Invalid mode selected: " + mode + "\nCall " + VideoPlayerContainer.class.getSimpleName() + ".setDefaultMode() with the appropriate " + VideoPlayerContainer.class.getSimpleName() + ".MODE constant");
		}
	}	
	
	public static boolean isKindleFire() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		
		return manufacturer.equals("Amazon") && 
				(model.equals("Kindle Fire") || model.startsWith("KF"));
	}
	
	public boolean isFireOsVersion4OrBelow() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
	}
	
	public boolean isPmd() {
		if (mediaResource != null) {
			String url = mediaResource.getUrlWithoutQueryString();
			String mimeType = mediaResource.getMimeType();
			return PMDFactoryLoader.canHandle(url, mimeType);
		}
		return false;
	}
	
	/**
	 * Octoshape delivery needs setOctoSystemBuilder() to have been called before the resource
	 * resolves; otherwise creating the view throws.
	 */
	private void checkIsOctoshape(){
		if(mcurrentDeliveryMode == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE){
			if(osb == null)
				throw new IllegalArgumentException("The OctoshapeSystem has not been provided. Create an OctoSystemBuilder as a singleton in your Application, and call mVideoContainer.setOctoSystemBuilder(app.getOctoSystemBuilder());.");
			mVideoPlayerView.setOctoSystemBuilder(osb);
			mVideoPlayerView.octoAdapter = this.octoshapeAdapter;
		}			
	}
	
	/**
	 * Removing at index i shifts the later children down, so a VideoPlayerView directly after
	 * another removed one is skipped. At most one player view is added at a time.
	 */
	private void removeVideoViews() {
		for(int i = 0; i < getChildCount(); i++) {
	        View view = getChildAt(i);
	 
	        if (view instanceof VideoPlayerView) {
	            removeViewAt(i);
	        }
	    }
	}
	
	public int getMode() {
		return mCurrentMode;
	}
		
	private void setSoftwareDecoding() {
		mVideoPlayerView = new VideoPlayerViewSoftware(getContext());
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoLayoutParams.gravity = Gravity.CENTER;
		addView(mVideoPlayerView,videoLayoutParams);
		Log.d(TAG,"Created player using Software based engine");
	}
	
	private void setHardwareDecoding() {
		mVideoPlayerView = new VideoPlayerViewHardware(getContext());
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoLayoutParams.gravity = Gravity.CENTER;
		addView(mVideoPlayerView,videoLayoutParams);
		Log.d(TAG,"Created player using Hardware based engine");
	}
	
	private void setNativeBasic() {
		mVideoPlayerView = new VideoPlayerViewNativeBasic(getContext());
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoLayoutParams.gravity = Gravity.CENTER;
		addView(mVideoPlayerView,videoLayoutParams);
		Log.d(TAG,"Created player using Android Native based engine");
	}
	
	private void setHardwareAdvancedDecoding() {
		mVideoPlayerView = new VideoPlayerViewHardwareAdvanced(getContext());
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoLayoutParams.gravity = Gravity.CENTER;
		addView(mVideoPlayerView,videoLayoutParams);
		Log.d(TAG,"Created player using Hardware Advanced based engine");
	}

	private void setExoBasedDecoding() {
		mCurrentMode = MODE_EXO;
		mVideoPlayerView = new VideoPlayerViewExo(this);
		mVideoPlayerView.setErrorBeacon(this);
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoLayoutParams.gravity = Gravity.CENTER;
		addView(mVideoPlayerView,videoLayoutParams);
		Log.d(TAG,"Created player using Exo engine");
	}
	

	/**
	 * Set the configurations for the player.
	 * @param headers for the request.
	 */
	public void setRequestHeaders(HashMap<String, String> headers){
		RequestPreSettings.getPresettingsInstance().setHttpHeaders(headers);
	}
	
	/**
	 * Set the configurations for the player.
	 * @param userAgent for the request.
	 */
	public void setUserAgent(String userAgent){
		RequestPreSettings.getPresettingsInstance().setUserAgent(userAgent);
	}

	public void allowChunklessPreparation(boolean allowChunklessPreparation){
		RequestPreSettings.getPresettingsInstance().setAllowChunklessPreparation(allowChunklessPreparation);
	}
	
	/**
	 * Set the OctoshapeSystemBuilder to be used on OCTOSHAPEDELIVERY
	 * @param osbParam OctoshapeSystemBuilder to be provided.
	 */
	public void setOctoSystemBuilder(OctoSystemBuilder osbParam){
		this.osb = osbParam;
		this.octoshapeAdapter = new OctoshapeAdapter();
	}
	
	/**
	 * The allocator uses trimming with 64 KiB (65536-byte) segments. The -1 target buffer size and
	 * the priority-based prioritisation flag are passed straight to DefaultLoadControl. The values
	 * are stored in the shared request presettings and are not applied to a player that already
	 * exists.
	 */
	public void setBufferDimensions(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs){
		
		DefaultAllocator defaultAllocator = new DefaultAllocator(true,
				65536);
		
		RequestPreSettings.getPresettingsInstance().setDefaultLoadControl(
				new DefaultLoadControl(
						defaultAllocator,
						minBufferMs,
						maxBufferMs,
						bufferForPlaybackMs,
						bufferForPlaybackAfterRebufferMs,
						-1,
						true,
						new PriorityTaskManager()
						));

	}
	// Events Listener method
	
	@Override
	public boolean onPlayerEvent(int eventId) {
		// Event 3 removes the poster unless the stream is audio only, so audio keeps the artwork
		// visible. Event 23 unregisters the connectivity receiver.
		if (eventId == PLAYER_EVENT_TYPE_STARTED) {
			checkRemovePoster();
		}
		else if (eventId == PLAYER_EVENT_APP_ON_DESTROY) {
			unregisterNetworkSwitchReceiver();
		}
		
		return true;
		
	}

	private void checkRemovePoster() {
		VideoPlayerView videoPlayerView = getVideoPlayer();
		if (videoPlayerView == null) {
			return;
		}
		
		boolean isAudioOnly = videoPlayerView.isAudioOnly();
		if (!isAudioOnly) {
			removePoster();
		}
	}

	@Override
	public boolean onPlayerExtendedEvent(int iInEventType, int arg1, int arg2) {
		return false;
	}

	/*****************************
	* AUTO RECOVERY
	*****************************/
	public void onDestroy() {
		if (mVideoPlayerView == null) return;
		mVideoPlayerView.onDestroy();
	}

	public void onPause() {
		isAppInBackground = true;
		if (mVideoPlayerView != null){
			mVideoPlayerView.onPause();
		}
	}
	
	public void onResume(){
		isAppInBackground = false;
		if (mVideoPlayerView != null){
			mVideoPlayerView.onResume();
		}
	}
	
	private NetworkSwitchingBroadcastReceiver networkSwitchReceiver;
	private boolean isNetworkSwitchReceiverRegistered = false;
	private IConnectionSwitchCallback connCallback;

	/**
	 * Static, so the last poster URL outlives this view and loadLatestPoster() can reuse it on a
	 * new container.
	 */
	private static String latestPoster;
	
	@Override
	public void onConnect() {
		LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onConnect()");
		
		gotDisconnected = false;
		
		doAutoRecovery();
	}

	@Override
	public void onDisconnect() {
		LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onDisconnect()");
		gotDisconnected = true;
	}
	
	public void doAutoRecovery() {
		
		if (mVideoPlayerView == null) {
			return;
		}
		
		if (mVideoPlayerView instanceof VideoPlayerViewExo ) {
			
			VideoPlayerViewExo exo = (VideoPlayerViewExo)mVideoPlayerView;
			int playbackState = exo.getPlaybackState();
			boolean isReady = playbackState == ExoPlayer.STATE_READY;
			if (isReady) {
				Log.e(TAG, "ExoState: " + EventLogger.getStateString(playbackState) + ", letting Exo continue");
			}
			else {
				Log.e(TAG, "ExoState: " + EventLogger.getStateString(playbackState) + ", re-initializing Exo");
				exo.preparePlayback();
			}
			
			return;
		}
	}
	
	/**
	 * Enables stream auto recovery using the given poster and interval.
	 * @param poster The poster to use
	 * @param intervalMillis The interval in milliseconds
	 */
	public void enableStreamAutoRecovery(String poster, long intervalMillis) {
		new StreamAutorecovery(this, poster, intervalMillis);
	}
	
	/**
	 * Enables reconnection after a connection failure considering maxConnectionAttempts and attemptsRateInSeconds.
	 * @param maxConnectionAttempts The number of attempts to reconnect
	 * @param attemptsRateInSeconds The duration in seconds between attempts to reconnect
	 */
	public void enableAutoRecovery(int maxConnectionAttempts, int attemptsRateInSeconds) {
		LogManager.log(TAG, "Enabled internet autorecovery, maxConnectionAttempts: " + maxConnectionAttempts + ", attemptsRateInSeconds" + attemptsRateInSeconds);
		
		this.maxConnectionAttempts = maxConnectionAttempts;
		this.attemptsRateInSeconds = attemptsRateInSeconds;
		this.retryOnConnectionChangesOnly = false;
		
		registerNetworkSwitchReceiver();
	}
	
	/**
	 * Enables reconnection after a connection failure.
	 */
	public void enableAutoRecovery() {
		LogManager.log(TAG, "Enabled internet autorecovery");
		this.retryOnConnectionChangesOnly = true;
		registerNetworkSwitchReceiver();
	}

	/**
	 * Enables reconnection after a connection failure to allow implementing more complex strategies for reconnections on a connection switch.
	 */
	public void enableAutoRecovery(IConnectionSwitchCallback callback) {
		LogManager.log(TAG, "Enabled internet autorecovery with callback " + callback);
		registerNetworkSwitchReceiver(callback);
	}
	
	private void registerNetworkSwitchReceiver() {
		registerNetworkSwitchReceiver(this);
	}
	
	/**
	 * Only the first call registers a receiver; later calls just retarget its callback. After
	 * unregisterNetworkSwitchReceiver() sets the field to null, the next call registers again.
	 */
	private void registerNetworkSwitchReceiver(IConnectionSwitchCallback callback) {
		connCallback = callback;
		if (networkSwitchReceiver == null) {
			this.networkSwitchReceiver = new NetworkSwitchingBroadcastReceiver(callback); 
			this.isNetworkSwitchReceiverRegistered = registerNetworkSwitchReceiver(getContext(), networkSwitchReceiver);
		}
		else {
			networkSwitchReceiver.setCallback(callback);
		}
	}
	
	private boolean registerNetworkSwitchReceiver(Context context, NetworkSwitchingBroadcastReceiver networkSwitchingBroadcastReceiver) {
		
		try {
			
			if (context == null || networkSwitchingBroadcastReceiver == null) {
				return false;
			}
			
			IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			// Registration uses the application context, so the receiver is not tied to the
			// Activity behind this view. Unregistering must use the same context.
			context = context.getApplicationContext();
			context.registerReceiver(networkSwitchingBroadcastReceiver, intentFilter);
			
			return true;
		}
		catch (ReceiverCallNotAllowedException x) {
			return false;
		}
	}
	
	public void unregisterNetworkSwitchReceiver() {
		try {
			
			Context context = getContext().getApplicationContext();
			
			boolean doUnregister = isNetworkSwitchReceiverRegistered && (networkSwitchReceiver != null) && (context != null);
			if (doUnregister) {
				context.unregisterReceiver(networkSwitchReceiver);
				isNetworkSwitchReceiverRegistered = false;
			}	
		}
		catch (IllegalArgumentException x) {
			LogManager.error(TAG, "unregisterNetworkSwitchReceiver() " + x);
		}
		finally {
			networkSwitchReceiver = null;
		}
	}
	
	/**
	 * Enable again autoRecovery if there was previously registered using the same IConnectionSwitchCallback object passed on enableAutoRecovery(callback)
	 */
	public void enableAutoRecoveryIfPreviouslyRegistered() {
		enableAutoRecoveryIfPreviouslyRegistered(connCallback);
	}
	
	/**
	 * Enable again autoRecovery if there was previously registered using the same IConnectionSwitchCallback object passed on enableAutoRecovery()
	 * @param callback The same IConnectionSwitchCallback object passed on enableAutoRecovery()
	 */
	public void enableAutoRecoveryIfPreviouslyRegistered(IConnectionSwitchCallback callback) {
		// Compares by reference: only the exact object that was last registered re-enables
		// recovery.
		if (connCallback != null && connCallback == callback) {
			enableAutoRecovery(callback);
		}
	}
	
	/**
	 * Add a callback
	 * @param callback
	 */
	public void addVideoPlayerContainerCallback(VideoPlayerContainerCallback callback){
		this.mCallbacks.add(callback);
	}
	
	public void removeVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
		this.mCallbacks.remove(callback);
	}

	private void selectModeByResource(MediaResource mediaResource) {
		if (mediaResource == null) {
			Log.e(TAG, "selectModeByResource() MediaResource was null");
			return;
		}
		
		this.mcurrentDeliveryMode = mediaResource.getDeliveryMode();
		
		IFactoryLoader mediaFactoryLoader = mediaResource.getLoader();
		if (mediaFactoryLoader == null) {
			Log.e(TAG, "selectModeByResource() IFactoryLoader was null");
			return;
		}
		
		if (MODE_NONE == mCurrentMode) {
			// If the mode was not already set using setDefaultMode(), choose automatically which player to use
			mCurrentMode = processMode(MODE_AUTOMATIC);
		}
		
		createVideoPlayerView();
	}
	
	/**
	 * Set the feed url to load the resource.
	 * @param feedURL to load the feed.
	 */
	public void setFeedURL(String feedURL) {
		// Start AMPFeedLoader AsyncTask and pass self as callback
		AMPFeedLoader feedLoader = new AMPFeedLoader(this);
		feedLoader.execute(feedURL);
	}
	
	/**
	 * Indicates to set the media object reference described in the config.
	 */
	public void setMediaFromConfig(){
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {

			@Override
			public void configLoaded() {
				setMedia(Config.getConfig().media);
			}

		});
		
		if (isRemoteConfigAvailable) {
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		}
		else {
			if(Config.getConfig().isLocalJson == true){
				ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);				
			}else{
				ampConfigLoader = null;
				setMedia(Config.getConfig().media);
			}
		}
		
	}
	 
	/**
	 * Set the Media feed data from the config to set the media resource.
	 */
	public void setFeedDataFromConfig(){
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {

			@Override
			public void configLoaded() {
				setFeedData(Config.getConfig().feedData);
			}

		});
		
		if (isRemoteConfigAvailable) {
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		}
		else {
			if(Config.getConfig().isLocalJson == true){
				ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);			
			}
			else {
				ampConfigLoader = null;
				setFeedData(Config.getConfig().feedData);
			}
		}
	}
	
	/**
	 * Set the feed url to load the resource from the config
	 */
	public void setFeedURLFromConfig(){
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {

			@Override
			public void configLoaded() {
				setFeedURL(Config.getConfig().feedURL);
			}

		});
		
		if (isRemoteConfigAvailable) {
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		}
		else {
			if(Config.getConfig().isLocalJson == true){
				ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);		
			}
			else {
				ampConfigLoader = null;
				setFeedURL(Config.getConfig().feedURL);
			}
		}
	}
	
	/**
	 * Set the feed response preloaded
	 * @param rawFeed raw feed data to load 
	 */
	public void setFeedData(String rawFeed) {
		mediaResource = new MediaResource();
		mFeedParser = new FeedParser();
		mFeedParser.loadFeedFromString(rawFeed, mediaResource);

		if(mediaResource.getUrl() != null){
			prepareResource(mediaResource.getUrl());
		}
	}
	
	/**
	 * Set the media object describing and pointing to all the resources
	 * @param media describing all the resource
	 */
	public void setMedia(Media media){
		mediaResource = new MediaResource();
		initMediaResourceWithMedia(media);
		
		if(mediaResource.getUrl()!= null){
			prepareResource(mediaResource.getUrl());
		}
	}
	
	/**
	 * Set the media data from a String
	 * @param mediaData that describes all the media resources
	 */
	public void setMediaData(String mediaData){
		mediaResource = new MediaResource();
		
		Media mediaObject = MediaParser.buildMedia(UtilsParser.getObj("media", UtilsParser.getObjectFromString(mediaData)));
		initMediaResourceWithMedia(mediaObject);
		
		if(mediaResource.getUrl() != null){
			prepareResource(mediaResource.getUrl());
		}
	}

	private void initMediaResourceWithMedia(Media media) {
		if (media != null) {
			Config.getConfig().media = media;
			
			String title = media.getTitle();
			mediaResource.setTitle(title);
			mediaResource.setPoster(media.getPoster());
			mediaResource.setDuration(media.getDuration());
			mediaResource.setDRMKeys(media.getDrmKeys());
			
			
			// A non-empty key list selects the scheme of the first key. getDrmKeys() must not
			// return null here.
			if(media.getDrmKeys().size() != 0){
				mediaResource.setSelectedScheme(media.getDrmKeys().get(0).getDRMScheme());
			}

			if (media.getMetadata() != null) {
				setMetadata(media);
			} else {
				Log.w(TAG, "Metadata provided is null");
			}

			if (media.getSource() != null) {
				setSourcesFromMedia(media);
			} else {
				Log.w(TAG, "No sources provided");
				onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
			}
		} else {
			Log.e(TAG, "Media provided is null");
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
		}
	}
	
	private void setMetadata(Media media) {
		try {			
			JSONObject metadata = new JSONObject(media.getMetadata());
			mediaResource.setMetadata(metadata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Source types are matched case-sensitively. The last HLS source wins, then the last MP4
	 * source, then the media's own src. A source with a null type throws NullPointerException.
	 */
	private void setSourcesFromMedia(Media media) throws NullPointerException {
		String secondOption = null;
		
		for (Source source : media.getSource()) {
			if (source.getType().equals("application/x-mpegURL")) {
				mediaResource.setUrl(source.getSrc());
			} else if (source.getType().equals("video/mp4")) {
				secondOption = source.getSrc();
			}
		}
		
		if (mediaResource.getUrl() == null) {
			if (secondOption != null) {
				mediaResource.setUrl(secondOption);
			}
			else {
				mediaResource.setUrl(media.getSrc());
			}
		}
		
		if (mediaResource.getUrl() == null) {
			Log.e(TAG, "There are no valid sources to load");
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
		}
	}
	
	/*Callbacks for AMPFeedLoader*/

	@Override
	public void feedLoaded(MediaResource mediaResource) {
		if(mediaResource == null){
			this.mediaResource = null;
			return;
        }
		this.mediaResource = mediaResource;
		
		if (this.mediaResource.getUrl() != null) {
			this.prepareResource(this.mediaResource.getUrl());
		}
	}

	/**
	 * Set the url for media with the full qualified address 
	 */
	public void prepareResource(String url){
		// Only this overload stops and detaches the current player first; the DRM and MIME-type
		// overloads keep the old view until createVideoPlayerView() detaches it.
		resetVideoPlayerView();
		
		// A resource already set by setMedia(), setFeedData() or feedLoaded() wins over the url
		// argument, which is used only when no resource is pending.
		if (mediaResource == null) {
			mediaResource  = new MediaResource(url, null);
		}
		setupPlayback(null);
	}

	/**
	 * Set the url for media with the full qualified address 
	 */
	public void prepareResource(String mediaAssetUrl, DrmScheme drmScheme, String drmLicenseUrl){
		// As in the other overloads, an existing resource keeps its own url; only the DRM key and
		// selected scheme are overwritten.
		if (mediaResource == null) {
			mediaResource  = new MediaResource(mediaAssetUrl, null);
		}
		mediaResource.setDRMKey(new DRMKey(drmLicenseUrl,drmScheme));
		mediaResource.setSelectedScheme(drmScheme);
		setupPlayback(null);
	}
	
	/**
	 * Set the url for media with the full qualified address and MIMETYPE to be opened.
	 */
	public void setupPlayback(final String MIMEType){
		
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener() {

			@Override
			public void configLoaded() {
				startMediaFactory(MIMEType);
			}

		});
		
		// The config is loaded at most once. When it has already been loaded, or no remote or
		// local JSON config was given, the media factory starts synchronously on the caller's
		// thread.
		if (isRemoteConfigAvailable && !Config.getConfig().configLoaded) {
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		}
		else {
			if(Config.getConfig().isLocalJson == true && !Config.getConfig().configLoaded){
				ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
			}
			else {
				// The loader is dropped when unused, so a non-null ampConfigLoader means a load is
				// in flight.
				ampConfigLoader = null;
				startMediaFactory(MIMEType);
			}
		}
		
	}

	private void startMediaFactory(final String MIMEType) {
		try {
			MediaFactory factory = new MediaFactory(MIMEType);
			factory.resolve(mediaResource, new MediaFactory.MediaFactoryListener() {
	
				@Override
				public void mediaResourceReady(MediaResource updatedMediaResource) {
					onMediaResourceReady(updatedMediaResource);
				}
	
			});
		}
		catch (Exception e) {
			// In Java a caught exception reference is never null, so the fallback text does not
			// show up in practice.
			String errorStr = e != null ? e.toString() : "exception null";
			Log.e(TAG, errorStr);
			mediaResource = null;
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, e);
		}
		finally {
			// This runs even when resolve() succeeded, so a download error recorded by
			// HttpDownloader is still reported. Reading it also clears it, so it is reported only
			// once. An exception caught above and one left here by the downloader both go to
			// onResourceError, and the failed resource is dropped so the next URL is used.
			Exception x = HttpDownloader.fetchLatestExceptionAndNullify();
			if (x != null) {
				mediaResource = null;
				onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, x);
			}
		}
	}
	
	/**
	 * Order matters here: the player view is built from the resolved resource before callbacks
	 * fire, so getVideoPlayer() is non-null inside onResourceReady(). The poster is added after
	 * the callbacks, and mediaResource is cleared last, so the next prepareResource(url) builds a
	 * fresh MediaResource instead of reusing this one.
	 */
	private void onMediaResourceReady(MediaResource updatedMediaResource) {
		mediaResource = updatedMediaResource;
		setupJSOBjectsInEvaluator();
		selectModeByResource(mediaResource);
		if(abort ==true){
			queueAbortRequest();
		}
		
		onResourceReady(mediaResource);
		// addPoster() reads mediaResource, so it must run before the field is set to null on the
		// next line.
		addPoster();
		// Clearing the field also changes loadPoster(): with no pending resource it loads the
		// poster at once instead of storing it on the resource.
		mediaResource = null;
	}
	
	private void queueAbortRequest() {
		mVideoPlayerView.sendAbortRequest(abort, this);
	}

	private void setupJSOBjectsInEvaluator(){
		if (Config.getConfig().configLoaded){
			Config.getConfig().jsEvaluator.createMediaJS(mediaResource);
			Config.getConfig().jsEvaluator.createAppJS(getContext());
		}
	}

	/**
	 * Set the url for media with the full qualified address and MIMETYPE to be opened.
	 */
	public void prepareResource(String url, String MIMEType){
		if (mediaResource == null) {
			mediaResource  = new MediaResource(url, null);
		}
		setupPlayback(MIMEType);
	}
	
	private void onResourceError(ErrorType errorType) {
		onResourceError(errorType, null);
	}
	
	protected void onResourceError(ErrorType errorType, Exception exception) {
		for (int i = 0; i < mCallbacks.size(); i++) {
			mCallbacks.get(i).onResourceError(errorType, exception);
		}
	}

	@Override
	public void onErrorTriggered() {
	}

	@Override
	public void onPlaybackBackNormal() {
		// Restores the attempt budget whenever it differs from the configured maximum.
		if (attemptsRemaining != maxConnectionAttempts) {
			attemptsRemaining = this.maxConnectionAttempts;
		}
	}

	private void onResourceReady(MediaResource mediaResource) {
		for (int i = 0; i < mCallbacks.size(); i++) {
			mCallbacks.get(i).onResourceReady(mediaResource);
		}
	}
	
	private void onVideoPlayerCreated(){
		for (int i = 0; i < mCallbacks.size(); i++) {
			mCallbacks.get(i).onVideoPlayerCreated();
		}
	}

	/* MediaController Interface*/
	@Override
	public void start() {
		if (mVideoPlayerView != null){
			mVideoPlayerView.resume();
		}
	}

	@Override
	public void pause() {
		if (mVideoPlayerView != null){
			mVideoPlayerView.pause();
		}
	}

	@Override
	public int getDuration() {
		if (mVideoPlayerView != null){
			// The stream duration is in whole seconds, so multiplying by 1000 gives milliseconds;
			// for example 90 becomes 90000.
			return  mVideoPlayerView.getStreamDuration() * 1000; // in milliseconds
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mVideoPlayerView != null){
			return (int) mVideoPlayerView.getCurrentStreamPositionMS();
		}
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		if (mVideoPlayerView != null){
			// Integer division drops sub-second precision: 12999 ms seeks to second 12.
			mVideoPlayerView.seek(pos / 1000); // from milliseconds
		}
	}

	@Override
	public boolean isPlaying() {
		if (mVideoPlayerView != null){
			return mVideoPlayerView.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage() {
		if (mVideoPlayerView != null) {
			return mVideoPlayerView.getBufferingPercentage();
		}
		
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void abortActionCompleted() {
		abort = false;
		resetVideoPlayerView();
	}
	
	/**
	 * Set the poster to be loaded in the player.
	 */
	public void loadPoster(String posterURL){
		// With a resource pending, the poster is stored and shown later by addPoster(); otherwise
		// it is loaded immediately.
		if(mediaResource == null) {
			doPosterLoad(posterURL);
		}
		else{
			this.mediaResource.setPoster(posterURL);
		}
	}
	
	/**
	 * Set the poster to be loaded in the player.
	 */
	private void addPoster(){
		String poster = mediaResource.getPoster();
		if ( poster != null ) {
			doPosterLoad(poster);
		}
	}
	
	/**
	 * Each call adds a new Poster view. removePoster() removes only the most recent one, so
	 * earlier posters stay attached if this runs twice before playback starts.
	 */
	private void doPosterLoad(String posterURL) {
		latestPoster = posterURL;
		poster = new Poster(getContext());
		addView(poster);
		poster.loadPoster(posterURL);
		
		// listen to player events so the poster can be removed once playback starts
		if (mVideoPlayerView != null) {
			mVideoPlayerView.addEventsListener(this);
		}
	}

	/**
	 * Remove the poster from the player 
	 */
	public void removePoster() {
		if (poster != null && poster.getParent() == this) {
			removeView(poster);
			poster = null;
			
			if (mVideoPlayerView != null) {
				mVideoPlayerView.removeEventsListener(this);
			}
		}
	}
	
	public void loadLatestPoster() {
		if (latestPoster == null) {
			return;
		}
		
		doPosterLoad(latestPoster);
	}
}
