package com.akamai.uifn;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.akamai.ads.IAdsPlugin;
import com.akamai.amp_ui_fn.R;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.captioning.CaptionComponent;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.errors.IErrorsReporter;
import com.akamai.media.mute.MuteHelper;
import com.akamai.uifn.errors.IErrorCallback;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

public class AMPPlayer extends FrameLayout implements AudioServiceManager.AudioServiceListener, View.OnTouchListener {

	public static final String VERSION = "6.111.e8";
	private static Class<?> latestException;
	private static final String LOG_TAG = "AMP FN";
	private FNPlayerControlsOverlay fnPlayerControlsOverlay;
	private CaptionComponent captionComponent;
	private Activity activity;
	private int currentWidth;
	private int currentHeight;
	private boolean isRotationForced = false;
	private boolean allowBackgroundPlayback = false;
	private boolean preparePlaybackInQueue = false;
	private boolean unbindServiceOnDestroy;
	private PlayerManager playerManager;
	private ProgressBar progressBar;
	private IErrorCallback errorCallback;

	public AMPPlayer(Context context) {
		super(context);
		VideoPlayerContainer.isAppInBackground = false;
        Utils.checkModuleVersion(LOG_TAG, VERSION);
	}

	public AMPPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		VideoPlayerContainer.isAppInBackground = false;
        Utils.checkModuleVersion(LOG_TAG, VERSION);
	}

	/**
	 * Initializes the Video view Activity
	 */
	public void configure(final Activity activity, String ampLicense,
			IMediaPlayerControllerListener uiCallback) {
		// The hardware volume keys then control the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initViews(activity, ampLicense);
		fnPlayerControlsOverlay.addEventsListener(uiCallback);
		// Touches are forwarded to the controls overlay in onTouch.
		setOnTouchListener(this);
	}

	/**
	 * Configures the player, optionally with background playback.
	 * With background playback the audio service is used so that playback can go on
	 * while the activity is not in the foreground.
	 * @param activity
	 * @param ampLicense license
	 * @param uiCallback
	 * @param allowBackgroundPlayback allows background playback
	 */
	public void configure(final Activity activity, String ampLicense,
			IMediaPlayerControllerListener uiCallback, boolean allowBackgroundPlayback) {
		// The four-argument overload makes the audio service unbind when the activity is
		// destroyed, and registers this view for service connect and disconnect callbacks before
		// configuring.
		this.allowBackgroundPlayback = allowBackgroundPlayback;
		unbindServiceOnDestroy = true;
		// we set AMPPlayer as listener to handle the playerConnectedToService and playerDisconnectedFromService notifications
		AudioServiceManager.getAudioServiceManager().setAudioServiceListener(this);
		configure(activity, ampLicense, uiCallback);
	}
	
	private void initViews(Activity activity, String ampLicense) {
		// Both the activity and the license are checked for null before any view is inflated or
		// any manager is built.
		this.activity = Utils.requireNonNull(activity);
		AudioServiceManager.getAudioServiceManager().setPlayerInstanceDestroyed(false);
		LayoutInflater.from(activity).inflate(R.layout.ampfn, this, true);
		// The layout params are read here, so the view must already be attached with params; they
		// become the size restored when leaving full screen.
		currentWidth = getLayoutParams().width;
		currentHeight = getLayoutParams().height;
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		fnPlayerControlsOverlay = (FNPlayerControlsOverlay) findViewById(R.id.playerControls);
		captionComponent = (CaptionComponent)findViewById(R.id.captionView);
		// The PlayerManager is created only once, so configuring again keeps the existing manager
		// and its license.
		if (playerManager == null) {
			playerManager = new PlayerManager((String) Utils.requireNonNull(ampLicense),
					(VideoPlayerContainer) findViewById(R.id.container), getVideoPlayerContainerCallback());
			playerManager.setErrorCallback(errorCallback);
		}
		fnPlayerControlsOverlay.addEventsListener(getMediaPlayerControllerListener());
		fnPlayerControlsOverlay.setCaptionComponent(captionComponent);
		invalidate();
	}	

	/**
	 * Configures the controls overlay of the player.
	 * 
	 * !!!! Stops the current playback !!!!
	 * 
	 * @param overlayState Use AMP_CONSTANTS.SMALL or AMP_CONSTANTS.FULL
	 * @param controlsMode - Use AMP_CONSTANTS.LIVE or AMP_CONSTANTS.VOD or AMP_CONSTANTS.AUDIO or AMP_CONSTANTS.MINIPLAYER
	 * @param allowRotationOnFullScreen true or false
	 */
	public void configureVisually(int overlayState, int controlsMode, boolean allowRotationOnFullScreen) {
			// Any current playback is stopped before the overlay is rebuilt, and the share button
			// is shown again.
			stop();
			displayShareButton(true);
			playerManager.getPlaybackState().setRotateOnFullscreen(allowRotationOnFullScreen);
			if (fnPlayerControlsOverlay != null) {
				fnPlayerControlsOverlay.getCurrentOverlayState().setVolumeOn(true);
				fnPlayerControlsOverlay.getCurrentOverlayState().setAdPlaying(false);
				fnPlayerControlsOverlay.getCurrentOverlayState().enableAutoHide(getContext(), true);
				fnPlayerControlsOverlay.startControlOverlay(overlayState, controlsMode);
				// 3 is the mini player controls mode
				if (fnPlayerControlsOverlay.getCurrentControlsMode() == 3) {
					expandPlayer(false);
				}
			}			
	}
	
	/**
	 * Configures the controls overlay of the player.
	 * 
	 * !!!! Stops the current playback !!!!
	 * 
	 * @param overlayState Use AMP_CONSTANTS.SMALL or AMP_CONSTANTS.FULL
	 * @param controlsMode - Use AMP_CONSTANTS.LIVE or AMP_CONSTANTS.VOD or AMP_CONSTANTS.AUDIO or AMP_CONSTANTS.MINIPLAYER
	 * @param allowRotationOnFullScreen true or false
	 * @param initAsMiniPlayer starts the player as a muted mini player
	 */
	public void configureVisually(int overlayState, int controlsMode, boolean allowRotationOnFullScreen, boolean initAsMiniPlayer) {
		// The mini player flag and the mute state are set before configureVisually starts the
		// overlay, which reads them.
		initAsMiniPlayer(initAsMiniPlayer);
		configureVisually(overlayState, controlsMode, allowRotationOnFullScreen);
	}


	/**
	 * Overrides current control overlay
	 * @param overlayState AMP_CONSTANTS.SMALL or AMP_CONSTANTS.FULL
	 * @param controlsMode - Use AMP_CONSTANTS.LIVE or AMP_CONSTANTS.VOD or AMP_CONSTANTS.AUDIO or AMP_CONSTANTS.MINIPLAYER
	 */
	public void overrideOverlay(int overlayState, int controlsMode) {
		if (fnPlayerControlsOverlay != null) {
			// A state of 2 is treated as full screen.
			boolean switchFullScreen = (overlayState == FNPlayerControlsOverlay.State.FULLSCREEN_PLAYER) ? true : false;
			fnPlayerControlsOverlay.fullScreenActionTriggered(switchFullScreen);
			fnPlayerControlsOverlay.startControlOverlay(overlayState, controlsMode);
		}			
	}

	/**
	 * Returns the internal VideoPlayerContainer containing the VideoPlayerView
	 * @return VideoPlayerContainer
	 */
	public VideoPlayerContainer getVideoPlayerContainer() {
		return playerManager.getPlayerContainer();
	}

	public void displayShareButton(boolean displayShareButton) {
		if (fnPlayerControlsOverlay != null) {
			fnPlayerControlsOverlay.displayShareButton(displayShareButton);
		}
	}
	
	/**
	 * Returns the internal VideoPlayerView
	 * @return VideoPlayerView
	 */	
	public VideoPlayerView getVideoPlayerView() {
		return playerManager.getVideoPlayerView();
	}
	/**
	 * Returns the internal CaptionComponent
	 * @return CaptionComponent
	 */	
	public CaptionComponent getCaptionComponent() {
		return captionComponent;
	}
	
	/**
	 * Returns the progress bar that is part of the amp framework ui
	 * @return ProgressBar
	 */	
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * When the activity is resumed.
	 */
	public void onResume() {
		playerManager.onResume(allowBackgroundPlayback);
		VideoPlayerView playerInstance = playerManager.getVideoPlayerView();
		if (playerInstance == null) {
			return;
		}
		playerInstance.fireEvent(IPlayerEventsListener.PLAYER_EVENT_APP_SENT_TO_FOREGROUND);
	}

	public void onStart() {
		if (allowBackgroundPlayback) {
			bindBackgroundPlayback();
		}
	}

	public void bindBackgroundPlayback() {
		AudioServiceManager.getAudioServiceManager().bindAudioService();
	}

	public void unbindBackgroundPlayback() {
		AudioServiceManager.getAudioServiceManager().unbindAudioService();
	}

	public void setUnbindServiceOnDestroy(boolean val) {
		unbindServiceOnDestroy = val;
	}

	/**
	 * When the activity is paused.
	 */
	public void onPause() {
		if (getVideoPlayerView() == null) {
			return;
		}
		if (!allowBackgroundPlayback) {
			// Without background playback, live streams and ads keep running when the activity
			// pauses; only on-demand content is paused.
			if (!(getVideoPlayerView()).isLive() && !fnPlayerControlsOverlay.isAdPlaying()) {
				(getVideoPlayerView()).pause();	
			}
		} else {
			VideoPlayerView playerInstance = playerManager.getVideoPlayerView();
			if (playerInstance == null) {
				return;
			}
			playerInstance.fireEvent(IPlayerEventsListener.PLAYER_EVENT_APP_SENT_TO_BACKGROUND);
		}
		playerManager.onPause(allowBackgroundPlayback);
	}
	/**
	 * When the activity is destroyed.
	 */
	public void onDestroy() {
		// The service is unbound only when background playback is on and unbinding on destroy has
		// not been turned off.
		if (allowBackgroundPlayback && unbindServiceOnDestroy

		) {
			unbindBackgroundPlayback();
		}
		AudioServiceManager.getAudioServiceManager().setPlayerInstanceDestroyed(true);
		// With background playback the player and overlay are kept alive for the service, so only
		// the destroyed flag is set.
		if (!allowBackgroundPlayback) {
			if (fnPlayerControlsOverlay != null) {
				fnPlayerControlsOverlay.unregisterVolumeReceiver(getContext());
				fnPlayerControlsOverlay.removeVideoPlayerViewReference();
			}
			playerManager.onDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Remember the mute state before the configuration change so it can be restored afterwards
		boolean forceMutedState = MuteHelper.isMuted();
		super.onConfigurationChanged(newConfig);
		if (activity == null) {
			LogManager.error(LOG_TAG, "onConfigurationChanged() called, 'activity' is null");
			return;
		}
		Window window = activity.getWindow();
		if(window == null) {
			LogManager.error(LOG_TAG, "onConfigurationChanged() called, 'window' is null");
			return;
		}
		int orientation = newConfig.orientation;
		validateOrientation(orientation, window);
		forceMute(forceMutedState);
	}

	private void forceMute(boolean forceMutedState) {
		// A player started as a mini player shows the volume button inverted from the saved mute
		// state, and only on the first call, because the flag is cleared here; later calls show
		// the saved state directly.
		if(fnPlayerControlsOverlay.isInitAsMiniPlayer()) {
			fnPlayerControlsOverlay.showVolumeButtonOn(!forceMutedState);
			fnPlayerControlsOverlay.setInitAsMiniPlayer(false);
		} else {
			fnPlayerControlsOverlay.showVolumeButtonOn(forceMutedState);
		}
		// The overlay applies the volume only after the button state above has been set.
		fnPlayerControlsOverlay.handleVolume();
	}

	private void validateOrientation(int orientation, Window window) {
		// Landscape hides the status bar and switches the overlay to full screen. Portrait shows
		// the status bar again, and switches back only when rotating on full screen is allowed.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			validateFullScreenStateWhenRotating(false);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(playerManager.getPlaybackState().isRotateOnFullscreen()) {
				validateFullScreenStateWhenRotating(true);
			}
		}
	}

	/**
	 * The flag set by rotatePlayer makes the next configuration change skip the overlay update,
	 * because the button handler has already resized the player. The flag is cleared either way,
	 * so only one change is skipped.
	 */
	private void validateFullScreenStateWhenRotating(boolean isFullScreen) {
		if(!isRotationForced){
			validateExpandWhenRotating(isFullScreen);
			fnPlayerControlsOverlay.fullScreenActionTriggered(!isFullScreen);
			if (isFullScreen) {
				fnPlayerControlsOverlay.startPlayerOverlayControlsWithState(FNPlayerControlsOverlay.State.INLINE_PLAYER);
			} else {
				fnPlayerControlsOverlay.startPlayerOverlayControlsWithState(FNPlayerControlsOverlay.State.FULLSCREEN_PLAYER);
			}
		}
		isRotationForced = false;
	}

	private void validateExpandWhenRotating(boolean isFullScreen) {
		// Mode 3 is the mini player mode; a mini player keeps its size when rotating.
		if (fnPlayerControlsOverlay.getCurrentControlsMode() != 3) {
			expandPlayer(isFullScreen);
		}
	}

	private void rotatePlayer(boolean isFullScreen) {
		int newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		if (isFullScreen) {
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		// The flag is set before the orientation request so it is already true when the resulting
		// onConfigurationChanged arrives.
		isRotationForced = true;
		activity.setRequestedOrientation(newOrientation);
	}

	private IMediaPlayerControllerListener getMediaPlayerControllerListener() {
		return new IMediaPlayerControllerListener() {
			@Override
			public void onButtonClicked(int buttonId) {
				switch (buttonId) {
				case MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN: // toggle fullscreen
					boolean isFullScreen = fnPlayerControlsOverlay.isFullScreenMode();
					validateExpandWhenRotating(isFullScreen);
					// The device orientation is requested only when rotating on full screen was
					// allowed in configureVisually.
					if(playerManager.getPlaybackState().isRotateOnFullscreen()) {
						rotatePlayer(isFullScreen);
					}
					break;
				case MEDIAPLAYERCONTROLLER_CAPTIONS_ON: // captions enabled
					loadCaptions(true);
					break;
				case MEDIAPLAYERCONTROLLER_CAPTIONS_OFF: // captions disabled
					loadCaptions(false);
					break;
				}
			}
		};
	}

	private boolean loadCaptions(boolean enabled) {
		if(captionComponent == null) {
			return false;
		}
		// Captions are always loaded in English.
		boolean success = captionComponent.loadCaptionsLanguage(enabled, "en");
		return success;
	}

	/**
	 * The argument is the state being left. With false the view fills its parent. With true it
	 * returns to the width and height captured in initViews, which may be MATCH_PARENT or
	 * WRAP_CONTENT values rather than pixels.
	 */
	private void expandPlayer(final boolean isFullScreen) {
		if (!isFullScreen) {
			getLayoutParams().width = LayoutParams.MATCH_PARENT;
			getLayoutParams().height = LayoutParams.MATCH_PARENT;
		} else {
			getLayoutParams().width = currentWidth;
			getLayoutParams().height = currentHeight;
		}
	}

	private VideoPlayerContainer.VideoPlayerContainerCallback getVideoPlayerContainerCallback() {
		return new VideoPlayerContainer.VideoPlayerContainerCallback() {

            @Override
			public void onVideoPlayerCreated() {
				// This runs when the container has built its VideoPlayerView, so the view,
				// progress bar, overlay and captions are wired here rather than in initViews.
				getVideoPlayerView().setReactToAudioFocusInTheBackground(allowBackgroundPlayback);
				playerManager.getVideoPlayerView().setProgressBarControl(progressBar);
				fnPlayerControlsOverlay.setVideoPlayerContainer(playerManager.getPlayerContainer());
				// The receivers bind to the audio service manager's context when it has one, so
				// that they are tied to that context rather than to this view's.
				getVideoPlayerView().setBindingContextForReceivers(getOriginalContext());
				fnPlayerControlsOverlay.setBindingContextForReceivers(getOriginalContext());
				captionComponent.setVideoPlayerView(playerManager.getVideoPlayerView());
				captionComponent.enableCaptioning(false);
				playerManager.addAdsEventsListener(fnPlayerControlsOverlay);
				if(allowBackgroundPlayback){
					AudioServiceManager.getAudioServiceManager().registerServiceAsEventListener();
				}
				playerManager.addEventListener(new IPlayerEventsListener() {
					@Override
					public boolean onPlayerEvent(int event) {
						// Events are broadcast only when background playback was set up through
						// the four-argument configure, or when unbinding on destroy has been
						// turned back on afterwards.
						if(allowBackgroundPlayback && unbindServiceOnDestroy) {
							playerManager.firePlayerEventToBroadcast(event);
						}
						// On event 1 the English captions are checked. A choice the user made with
						// the CC button wins; otherwise the system accessibility captioning
						// setting decides.
						if (event == PLAYER_EVENT_TYPE_START_PLAYING) {
							if(captionComponent != null) {
								captionComponent.validateCaptionsAvailable("en");
								if(fnPlayerControlsOverlay.hasCCButtonBeenPressed()) {
									loadCaptions(captionComponent.isCCEnabled());
								} else {
									checkCaptionsInAccesibilitySettings();
								}
							}
						}
						// On event 3 the audio service is unbound when background playback is off.
						if(event == PLAYER_EVENT_TYPE_STARTED) {
							if(!allowBackgroundPlayback) {
								unbindBackgroundPlayback();
							}
						}
						// Every listener sees every event anyway; a false would veto a load (event 14).
						return true;
					}
					@Override
					public boolean onPlayerExtendedEvent(int eventId, int arg1, int arg2) {
						return false;
					}
				});
			}

			@Override
			public void onResourceReady(MediaResource mediaResource) {
				// A ready resource without a player view is reported as a container error instead
				// of being played.
				if (getVideoPlayerView() == null) {
					onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, null);
					return;
				}
				// The volume button mirrors the mute flag in the playback state, which
				// initAsMiniPlayer sets.
				fnPlayerControlsOverlay.showVolumeButtonOn(!(playerManager.getPlaybackState().isMuted()));
				fnPlayerControlsOverlay.confirmVolumeButtonState();
				checkPause();
			}

			@Override
			public void onResourceError(ErrorType errorType, Exception e) {
				LogManager.error(LOG_TAG, "onResourceError()");
				// Without an error callback the exception class is not recorded either, so a
				// callback set later still receives the first error of that class.
				if(errorCallback == null) {
					return;
				}
				// Repeats of the last reported exception class are dropped before they reach the
				// callback.
				if(alreadyThrown(e)) {
					return;
				}
				errorCallback.onError(errorType, e);
				// After an error is reported, the audio service is unbound when background
				// playback is off.
				if(!allowBackgroundPlayback) {
					unbindBackgroundPlayback();
				}
			}
		};
	}
	
	private void checkCaptionsInAccesibilitySettings() {
		boolean accessibilityCheckEnabled = captionComponent.isCaptioningManagerEnabled();
		captionComponent.enableCaptioning(accessibilityCheckEnabled);
		loadCaptions(accessibilityCheckEnabled);
		fnPlayerControlsOverlay.setCCButtonState(accessibilityCheckEnabled);
	}

	// Suppresses repeated errors of the same exception class.
	// This always returns false when called the first time.
	public static boolean alreadyThrown(Exception e) {
		if(e == null) {
			return false;
		}
		Class<?> incomming = e.getClass();
		if(latestException == null) {
			latestException = incomming;
		} else {
			if(latestException.equals(incomming)) {
				return true;
			} else {
				latestException = incomming;
			}
		}
		return false;
	}
	
	// Resets the check for repeated exceptions.
	public static void nullifyLatestException() {
		latestException = null;
	}

	private void checkPause() {
		if(playerManager.getPlaybackState().isShouldPause()) {
			fnPlayerControlsOverlay.setPaused(true);
		}
	}

	public IAdsPlugin[] getAdsManager() {
		return playerManager.getAds();
	}

	/**
	 * A null argument, or a call made before configure, does nothing. Only the first plugin
	 * decides whether the play button is shown during ads. An empty array is still passed to the
	 * manager.
	 */
	public void setAdsPlugins(IAdsPlugin... param) {
		if(param == null) {
			return;
		}
		if (playerManager == null) {
			return;
		}
		playerManager.setAds(param);
		if(param.length == 0) {
			return;
		}
		IAdsPlugin plugin = param[0];
		if(plugin == null) {
			return;
		}
		fnPlayerControlsOverlay.setPlayButtonVisibilityOnAds(plugin.getPlayButtonVisibilityOnAds());
	}

	public void setAnalyticsPlugins(AnalyticsTracker... param) {
		playerManager.setTrackers(param);
	}
	
	public void setPlugins(IAdsPlugin ads, AnalyticsTracker... param) {
		setAdsPlugins(ads);
		setAnalyticsPlugins(param);
	}

	/**
	 * Prepares the Akamai Video Player to play the given stream from the beginning.
	 * 
	 * @param manifestUrl
	 *            a String representation of the video stream
	 */
	public void preparePlayback(String manifestUrl) {
		// Every prepare method resets the start position, the pause flag and the playback type.
		// With background playback the audio service prepares from this stored state instead of
		// the direct call, so the state must be filled in first.
		playerManager.getPlaybackState().setStartPosition(0);
		playerManager.getPlaybackState().setShouldPause(false);
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.NAKED_STREAM);
		playerManager.getPlaybackState().setPlaybackResources(manifestUrl);
		preparePlaybackAction(manifestUrl);
	}

	private void preparePlaybackAction(String manifestUrl) {
		playerManager.getPlaybackState().setVideoContentType(null);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.preparePlayback(manifestUrl);
		}
	}
	
	// Prepares playback of the given stream with a given mime type
	public void preparePlayback(String manifestURL, String fileType) {
		// A null content type leaves the live or VOD choice undecided, unlike the overload that
		// takes the isRTMVideo flag.
		playerManager.getPlaybackState().setVideoContentType(null);
		doPrepareWithMimeType(manifestURL, fileType);
	}
	
	// Prepares playback of the given stream with a given mime type, marking the content as live or VOD
	public void preparePlayback(String manifestURL, String fileType, boolean isRTMVideo) {
		playerManager.getPlaybackState().setVideoContentType(isRTMVideo? "LIVE" : "VOD");
		doPrepareWithMimeType(manifestURL, fileType);
	}
	
	private void doPrepareWithMimeType(String manifestUrl, String mimeType) {
		playerManager.getPlaybackState().setStartPosition(0);
		playerManager.getPlaybackState().setShouldPause(false);
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.NAKED_STREAM);
		playerManager.getPlaybackState().setMimeType(mimeType);
		playerManager.getPlaybackState().setPlaybackResources(manifestUrl);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.preparePlayback(manifestUrl, mimeType);
		}
	}

	/**
	 * Prepares the Akamai Video Player to play the given stream.
	 * 
	 * @param streamURL
	 *            a String representation of the video stream
	 * @param startFrom
	 *            the position to start the video from
	 */
	public void preparePlayback(String streamURL, int startFrom) {
		playerManager.getPlaybackState().setStartPosition(startFrom);
		playerManager.getPlaybackState().setShouldPause(false);
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.NAKED_STREAM);
		playerManager.getPlaybackState().setPlaybackResources(streamURL);
		preparePlaybackAction(streamURL);
	}

	/**
	 * Prepares the Akamai Video Player for Server Side Ad insertion
	 * 
	 * @param assetKey
	 *            String
	 */
	public void prepareLiveStreamWithServerAds(String assetKey) {
		playerManager.getPlaybackState().setVideoContentType(null);
		playerManager.getPlaybackState().setStartPosition(0);
		playerManager.getPlaybackState().setShouldPause(false);
		// The playback types are 0 for a plain stream, 1 for a live stream with server ads, 2 for
		// VOD with server ads, and 3 for a stream with client ads.
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.DAI_LIVE);
		playerManager.getPlaybackState().setPlaybackResources(assetKey);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.prepareDAIPlayback(assetKey);
		}
	}

	/**
	 * Prepares the Akamai Video Player for Server Side Ad insertion on VOD content
	 * 
	 * @param contentSrcId
	 *            the content source id
	 * @param videoId
	 *            the video id
	 */
	public void prepareVodStreamWithServerAds(String contentSrcId, String videoId) {
		playerManager.getPlaybackState().setVideoContentType(null);
		playerManager.getPlaybackState().setStartPosition(0);
		playerManager.getPlaybackState().setShouldPause(false);
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.DAI_VOD);
		playerManager.getPlaybackState().setPlaybackResources(contentSrcId, videoId);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.prepareDAIPlayback(contentSrcId, videoId);
		}
	}

	/**
	 * Prepares the Akamai Video Player for client Ad insertion
	 * 
	 * @param streamURL
	 * @param adTagURL
	 */
	public void prepareStreamWithClientAds(String streamURL, String adTagURL) {
		playerManager.getPlaybackState().setVideoContentType(null);
		playerManager.getPlaybackState().setStartPosition(0);
		playerManager.getPlaybackState().setShouldPause(false);
		playerManager.getPlaybackState().setPlaybackType(AMPPlaybackState.STREAM_WITH_CSAI);
		playerManager.getPlaybackState().setAdsURL(adTagURL);
		playerManager.getPlaybackState().setPlaybackResources(streamURL);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.prepareStreamWithClientAds(streamURL, adTagURL);
		}
	}

	/**
	 * Prepares the Akamai Video Player for Server Side Ad insertion with Suffix on Manifest URI
	 * 
	 * @param assetKey
	 *            String
	 * @param manifestSuffix
	 *            String
	 */
	public void prepareLiveStreamWithServerAdsAndManifestSuffix(String assetKey,
																String manifestSuffix) {
		// The suffix must be set before preparing, because preparing may already build the
		// manifest request.
		setManifestSuffix(manifestSuffix);
		prepareLiveStreamWithServerAds(assetKey);
	}

	/**
	 * Stops the Akamai video player.
	 */
	public void stop() {
		playerManager.stop();
	}

	/**
	 * Aborts the Akamai video player, if it has been configured.
	 */
	public void abort() {
		if (playerManager == null) {
			return;
		}
		playerManager.abort();
	}

	/**
	 * Marks the playback to start paused
	 */
	public void setPausedPlayback() {
		// Every prepare method resets this flag, so it has to be called after preparePlayback.
		// checkPause then shows the overlay as paused once the resource is ready.
		playerManager.getPlaybackState().setShouldPause(true);
	}

	/**
	 * Sets muteState
	 */
	public void mute() {
		playerManager.setMuteState(true);
		fnPlayerControlsOverlay.setInitAsMiniPlayer(false);
		forceMute(true);
	}

	/**
	 * Unsets muteState
	 */
	public void unMute() {
		playerManager.setMuteState(false);
		fnPlayerControlsOverlay.setInitAsMiniPlayer(false);
		forceMute(false);
	}

	/**
	 * Set the suffix of the master url manifest.
	 * 
	 * @param manifestSuffix
	 * 			String with the exact query parameters that needs to be added, in the order they will appear. 
	 */
	public void setManifestSuffix(String manifestSuffix) {
		playerManager.setManifestSuffix(manifestSuffix);
	}

	/**
	 * Saves the current playback state and returns it.
	 * 
	 * @return the saved playback state
	 */
	public AMPPlaybackState savePlaybackState() {
		playerManager.savePlaybackState();
		return playerManager.getPlaybackState();
	}

	public boolean isAdPlayingAtCurrentPosition() {
		if (fnPlayerControlsOverlay == null) {
			return false;
		}
		return fnPlayerControlsOverlay.isAdPlaying();
	}

	private void preparePlaybackWithState(AMPPlaybackState playbackState) {
		// The state is installed first, so that a queued background start also uses it.
		playerManager.setPlaybackState(playbackState);
		boolean isAdPlayingAtPosition = playbackState.isAdContentAtPosition();
		fnPlayerControlsOverlay.setIsAdPlaying(isAdPlayingAtPosition);
		if (allowBackgroundPlayback) {
			startBackgroundPlayback();
		} else {
			playerManager.preparePlaybackWithState(playbackState);
		}
	}

	/**
	 * This will set the resources provided by the state and continue playing
	 * at the position where it was left.
	 * @param playbackState
	 */
	public void restorePlaybackState(final AMPPlaybackState playbackState) {
		preparePlaybackWithState(playbackState);
	}


	private void initAsMiniPlayer(boolean initAsMuted) {
		fnPlayerControlsOverlay.setInitAsMiniPlayer(initAsMuted);
		playerManager.getPlaybackState().setMuted((initAsMuted));
	}
	
	/**
	 * Starts the background playback through the audio service, or queues it until the service is bound
	 */
	private void startBackgroundPlayback() {
		// When the service is not bound yet, the request is only remembered;
		// playerConnectedToService replays it, using the playback state as it stands at that
		// moment. Only one pending request is kept, so repeated calls collapse into one.
		if (!AudioServiceManager.getAudioServiceManager().isServiceBound()) {
			preparePlaybackInQueue = true;
			return;
		}
		// The background flag is cleared before the player is handed to the service.
		VideoPlayerContainer.isAppInBackground = false;
		AudioServiceManager.getAudioServiceManager().setPlayerToService(playerManager);
		AudioServiceManager.getAudioServiceManager().startBackgroundPlayback(playerManager.getPlaybackState());
	}
	
	@Override
	public void playerConnectedToService() {
		// The flag is cleared before the retry, so a retry that still finds no bound service
		// queues itself again instead of looping.
		if (preparePlaybackInQueue) {
			preparePlaybackInQueue = false;
			startBackgroundPlayback();
		}		
	}

	@Override
	public void playerDisconnectedFromService() {
	}
	

	/**
	 * 
	 * @return true if the service has a player running in background or not
	 */
	public boolean isBackgroundPlaybackRunning() {
		return AudioServiceManager.getAudioServiceManager().isServiceRunning();
	}
	
	public void restoreBackgroundPlayback() {
		// The state last stored by the service is restored, whether playback runs in the
		// background or directly.
		AMPPlaybackState playbackState = AudioServiceManager.getAudioServiceManager().getLastPlaybackStateFromService();
		restorePlaybackState(playbackState);
	}

	/**
	 * Set the information to display on the notification in lock screen
	 * @param playbackInfo
	 */
	public void setPlaybackInfo(PlaybackInfo playbackInfo) {
		playerManager.setPlaybackInfo(playbackInfo);
		
	}
	
	public void setErrorCallback(IErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
		// The callback is kept in this view even before configure, and is handed to the manager
		// only once one exists.
		if(playerManager == null) {
			return;
		}
		playerManager.setErrorCallback(this.errorCallback);
	}

	public IErrorsReporter errors() {
		return playerManager.errors();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (fnPlayerControlsOverlay == null) {
			return false;
		}
		VideoPlayerView playerInstance = playerManager.getVideoPlayerView();
		if (fnPlayerControlsOverlay.onTouch(playerInstance, event)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the internal Player Events Listener for updates of state in the player
	 */
	public void addPlayerEventsListener(IPlayerEventsListener listener) {
		playerManager.setProvidedPlayerEventsListener(listener);
	}
	
	/**
	 * Returns the context held by the audio service manager, or this view's context if there is none
	 */
	private Context getOriginalContext() {
		// This is the audio service manager's context when it has one, and this view's context
		// otherwise.
		if (AudioServiceManager.getAudioServiceManager().context == null) {
			return this.getContext();
		}
		return AudioServiceManager.getAudioServiceManager().context;
	}

}
