package com.akamai.uimobile.generic.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.cast.ICastEventsListener;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.plugins.VideoBasedPlugin;
import com.akamai.ui.UIController;
import com.akamai.ui.UIEventsListener;
import com.akamai.ui.UserInterfacePlugin;
import com.akamai.uimobile.R;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Player controls overlay layer for mobile project
 * <div>
 * <b> Usage: </b>
 * </div>
 * <div>
 * <p dir="ltr">
 * Recreate this overlay on top of your akamaiVideoPlayer
 * </p>
 * </div>
 */
public class PlayerControlsOverlay extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        IAdsComponentListener, IPlayerEventsListener, View.OnTouchListener, ICastEventsListener, UserInterfacePlugin {


    /** Tag used for logging */
    private static final String TAG = PlayerControlsOverlay.class.getSimpleName();

    public static final String VERSION = "6.111.e8";

    /*
     * Checks the module version once the layout has been inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Utils.checkModuleVersion(TAG,  VERSION);

    }

    /** List of listeners interested in this overlay. */
    protected List<IMediaPlayerControllerListener> mListeners = new CopyOnWriteArrayList<IMediaPlayerControllerListener>();
    protected Context mContext;
    protected ImageButton playPauseButton;
    protected SeekBar scrubBar;
    protected TextView currentPositionTextView;
    protected TextView videoDurationTextView;
    protected ImageButton fullscreenButton;
    protected ImageButton replayToButton;
    protected ImageButton skipToButton;
    protected ImageButton CCButton;
    protected ImageButton volumeButton;
    protected VideoPlayerContainer mVideoContainer;
    protected VideoPlayerView mVideoView;
    protected VideoBasedPlugin mAdsPlugin;
    protected boolean playButtonVisibilityOnAds = true;
    protected TextView timeRemainingTextView;
    protected TextView liveNotificationTextView;

    private int playIconId = R.mipmap.amp_play;
    private int pauseIconId = R.mipmap.amp_pause;
    private int replayIconId = R.mipmap.amp_replay;
    private int fullscreenIconId = R.mipmap.amp_fullscreen_btn;
    private int inlineScreenIconId = R.mipmap.amp_non_fullscreen_btn;
    private int CCOnIconId;
    private int CCOffIconId;
    private int volumeOnIconId;
    private int volumeOffIconId;
    private int fwdIconOnId;
    private int fwdIconOffId;
    protected View castButton;

    private Handler autoHideHandler;
    private Runnable autoHideRunnable;

    /** Attributes needed by the volume receiver */
    private VolumeReceiver volumeLevelReceiver;
    private IntentFilter volumeChangeIntentFilter;


    private List<AdsInfo> cuePoints;

    private boolean isDeviceSelected = false;

    private boolean waitForPreroll = false;
    private boolean prerollPlayed = false;

    /** Controller notifying the registered UI event listeners. */
    private UIController uiController;

    // Member holding the current AdInfo that is being displayed. Used to display accessibility message
    private AdsInfo latestAd;


    /** Current state of the overlay */
    protected ControlOverlayState currentOverlayState;


    public PlayerControlsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.checkModuleVersion(TAG,  VERSION);
        uiController = new UIController();
        currentOverlayState = new ControlOverlayState();
        mContext = context;
        setOverlayReady(false);
        setKeepScreenOn(true);
        bringToFront();

        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                runAutoHide();
            }
        };
        autoHideHandler = new Handler();
    }

    private void runAutoHide() {
        boolean autoHideEnabled = currentOverlayState.isAutoHideEnabled();
        if (autoHideEnabled) {
            manageControlBarVisibility(false);
        }
    }

    /**
     * Sets this overlay ready state
     *
     * @param isReady a boolean indicating if the overlay is ready to be displayed
     */
    private void setOverlayReady(boolean isReady) {

        // While a preroll is awaited and none has started or failed yet, every show or hide
        // request is dropped, so the overlay keeps whatever visibility it already had. The ready
        // flag in the state is not updated in that case either.
        if (waitForPreroll && !prerollPlayed) {
            return;
        }

        currentOverlayState.setOverlayReady(isReady);
        if (isReady) {
            bringToFront();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /* Getters methods for each attribute **/

    /**
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public boolean isHasPlaybackEnded() {
        return currentOverlayState.isHasPlaybackEnded();
    }

    /**
     * @param isPaused
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void setPaused(boolean isPaused) {
        currentOverlayState.setPaused(isPaused);
    }

    /**
     * @param pIsAdPlaying
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void setIsAdPlaying(boolean pIsAdPlaying) {
        currentOverlayState.setAdPlaying(pIsAdPlaying);
    }

    /**
     * @return
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public boolean isAdPlaying() {
        return currentOverlayState.isAdPlaying();
    }

    /**
     * @return
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public boolean isCCOn() {
        return currentOverlayState.isCCOn();
    }

    /**
     * @param mControlBarHideDuration
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void setAudioHideDuration(int mControlBarHideDuration) {
        currentOverlayState.setAutoHideDuration(mControlBarHideDuration);
    }

    /**
     * @return
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public boolean isFullScreenMode() {
        return currentOverlayState.isFullScreen();
    }

    /**
     * @param isFullscreen
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void setIsFullScreen(boolean isFullscreen) {
        currentOverlayState.setFullScreen(isFullscreen);
    }

    /**
     * @param listener
     * @deprecated use {@link #addEventsListener(IMediaPlayerControllerListener)}  instead.
     */
    @Deprecated
    public void setEventsListener(IMediaPlayerControllerListener listener) {
        addEventsListener(listener);
    }

    /**
     * @param volumeOn
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void showVolumeButtonOn(boolean volumeOn) {
        currentOverlayState.setVolumeOn(volumeOn);
    }

    /**
     * @param showCCButtonOn
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void showCCButtonOn(boolean showCCButtonOn) {
        currentOverlayState.setCCOn(showCCButtonOn);
    }

    /**
     * @param activate
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void enableAutoHide(boolean activate) {
        currentOverlayState.enableAutoHide(mContext, activate);
    }


    /**
     * @param disableAdBreakBehavior
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public void disableAdBreakBehavior(boolean disableAdBreakBehavior) {
        currentOverlayState.setDisableAdBreakBehavior(disableAdBreakBehavior);
    }

    /**
     * @return
     * @deprecated use {@link #getCurrentOverlayState()}  instead.
     */
    @Deprecated
    public boolean hasCCButtonBeenPressed() {
        return currentOverlayState.isHasCCButtonBeenPressed();
    }

    /**
     * Adds UserInterface Controller that allow third party menus to controls scrubing and seeking operations.
     *
     * @param eventsListener Listener to register
     */
    public void addUIEventListener(UIEventsListener eventsListener) {
        uiController.addEventsListener(eventsListener);
    }

    /**
     * @return the current State of the Controls Overlay.
     */
    public ControlOverlayState getCurrentOverlayState() {
        return currentOverlayState;
    }


    /**
     * Applies passed xml layout to this controls overlay.
     *
     * @param playerControlsOverlayId reference id of the Controls Overlay xml layout to set.
     */
    public void setControlsLayout(int playerControlsOverlayId) {
        LayoutInflater.from(mContext).inflate(playerControlsOverlayId, this, true);
    }

    /**
     * <p>
     * Overrides controls overlay layout applying the specified xml layout.</p>
     * <p>
     * Consideration: Appling a new layout will discard all references to views.
     *
     * @param playerControlsOverlayId reference id of the Controls Overlay xml layout to set.
     */
    public void overrideControlsLayout(int playerControlsOverlayId) {
        // Widget fields are cleared before the old views are removed, so no field points at a
        // detached view. Every manage method must be called again after this.
        nullifyWidgets();
        removeAllViews();
        LayoutInflater.from(mContext).inflate(playerControlsOverlayId, this, true);
        bringToFront();
    }

    /**
     * Set this to true for showing the controls overlay at start.
     *
     * @param isVisible flag indicating the controls visibility
     */
    public void setShowControlsAtStart(boolean isVisible) {
        if (isVisible) {
            manageControlBarVisibility(true);

        } else {
            manageControlBarVisibility(false);
        }
    }

    /**
     * Calling this method will set the skip back button in order to allow
     * the user to replay to the passed amount of time.
     *
     * @param replayToButtonId      integer reference to replay {@link ImageButton}.
     * @param replayToDurationInSec integer with the time in seconds that will be virtually skipped backward.
     */
    public void manageReplayToPosition(int replayToButtonId, int replayToDurationInSec) {


        // Stores the step in seconds; the bar works in the same units as the timeline.
        currentOverlayState.setReplaytToInSeconds(replayToDurationInSec);

        replayToButton = (ImageButton) findViewById(replayToButtonId);
        replayToButton.setOnClickListener(getReplayToButtonClickEvent());
    }

    /*****************************************************************
     * Set up methods.
     ****************************************************************/


    /**
     * Calling this method will set the skip to button in order to allow
     * the user to skip to the passed amount of time.
     * Default icon is going to be used for this button in enable and disable states.
     *
     * @param skipToButtonId      integer reference of skip forward {@link ImageButton}
     * @param skipToDurationInSec integer with the time in seconds that will be virtually fast forwarded
     */
    public void manageSkipToPosition(int skipToButtonId, int skipToDurationInSec) {


        currentOverlayState.setSkipToInSeconds(skipToDurationInSec);
        skipToButton = (ImageButton) findViewById(skipToButtonId);
        skipToButton.setOnClickListener(getSkipToButtonClickEvent());

    }

    /**
     * Calling this method will set the skip to button in order to allow
     * the user to skip to the passed amount of time.
     *
     * @param skipToButtonId      integer reference of skip forward {@link ImageButton}
     * @param skipToDurationInSec integer with the time in seconds that will be virtually fast forwarded
     * @param enabledIcon         integer reference for the enabled icon of skip forward {@link ImageButton}
     * @param disabledIcon        integer reference for the disabled icon of skip forward {@link ImageButton}
     */
    public void manageSkipToPosition(int skipToButtonId, int skipToDurationInSec, int enabledIcon, int disabledIcon) {
        manageSkipToPosition(skipToButtonId, skipToDurationInSec);
        fwdIconOnId = enabledIcon;
        fwdIconOffId = disabledIcon;
        // The custom enabled icon is shown at once.
        confirmSkipToButtonState(true);
    }


    /**
     * Calling this method will set the Play/Pause button.
     *
     * @param playPauseButtonId integer reference of Play/Pause {@link ImageButton}
     */
    public void managePlayPause(int playPauseButtonId) {
        playPauseButton = (ImageButton) findViewById(playPauseButtonId);
        setupPlayPause();
    }

    /**
     * Calling this method will set the Play/Pause button.
     *
     * @param playPauseButtonId integer reference of Play/Pause {@link ImageButton}
     */
    public void managePlayPause(int playPauseButtonId, int playIcon, int pauseIcon) {
        playPauseButton = (ImageButton) findViewById(playPauseButtonId);
        playIconId = playIcon;
        pauseIconId = pauseIcon;
        setupPlayPause();
    }

    /**
     * Calling this method will set the Play/Pause button.
     *
     * @param playPauseButtonId integer reference of Play/Pause {@link ImageButton}
     */
    public void managePlayPause(int playPauseButtonId, int playIcon, int pauseIcon, int replayIcon) {
        playPauseButton = (ImageButton) findViewById(playPauseButtonId);
        playIconId = playIcon;
        pauseIconId = pauseIcon;
        replayIconId = replayIcon;
        setupPlayPause();
    }


    public void setCuePoints(List<AdsInfo> cuePoints) {
        this.cuePoints = cuePoints;
        setCurrentCuePoints();
    }

    private void setCurrentCuePoints() {
        if (cuePoints == null) {
            return;
        }

        if (scrubBar instanceof CuePointSeekBar) {
            CuePointSeekBar cuePointSeekBar = (CuePointSeekBar) scrubBar;
            cuePointSeekBar.setCuePoints(cuePoints);
        }

    }

    /**
     * Calling this method will set the Seek Bar.
     *
     * @param scrubBarId integer reference of scrub bar {@link SeekBar}
     */
    public void manageScrubbing(int scrubBarId, int liveNotificationId) {

        scrubBar = (SeekBar) findViewById(scrubBarId);
        scrubBar.setOnSeekBarChangeListener(this);

        if (cuePoints != null) {
            setCurrentCuePoints();
        }

        setupLiveNotification(liveNotificationId);

        resetScrubBar();
    }

    /**
     * Calling this method to set current position {@link TextView}.
     *
     * @param currentPositionTextViewId integer reference of current position {@link TextView}
     */
    public void manageCurrentPosition(int currentPositionTextViewId) {
        currentPositionTextView = (TextView) findViewById(currentPositionTextViewId);
        currentPositionTextView.setVisibility(View.GONE);
    }

    /**
     * Calling this method to set video duration {@link TextView}.
     *
     * @param videoDurationTextViewId integer reference of video duration {@link TextView}
     */
    public void manageVideoDuration(int videoDurationTextViewId) {
        videoDurationTextView = (TextView) findViewById(videoDurationTextViewId);
        if (mVideoView != null) {
            int duration = mVideoView.getTimelineDuration();
            setVideoDuration(PlayerControlUtils.getStringFromSeconds(duration));
        }

    }

    /**
     * Calling this method will set the Time remaining {@link TextView}.
     *
     * @param timeRemainingTextViewId integer reference of time remaining {@link TextView}
     */
    public void manageTimeRemaining(int timeRemainingTextViewId) {
        timeRemainingTextView = (TextView) findViewById(timeRemainingTextViewId);
        timeRemainingTextView.setVisibility(View.GONE);
    }


    /**
     * Calling this method will set the volume button that mutes and unmutes the player.
     *
     * @param volumeButtonId integer reference of Volume {@link ImageButton}
     * @param volumeOnId     icon reference for the volume on state
     * @param volumeOffId    icon reference for the volume off state
     */
    public void manageVolume(int volumeButtonId, int volumeOnId, int volumeOffId) {

        volumeOffIconId = volumeOffId;
        volumeOnIconId = volumeOnId;
        volumeButton = (ImageButton) findViewById(volumeButtonId);
        volumeButton.setOnClickListener(getVolumeButtonClickEvent());

        setNewVolumeLevel(getContext()); // Always require the new volume Level when the button is created.

        // A system media volume of 0 when the button is created starts the button in the muted
        // state.
        if (currentOverlayState.getPreviousVolumeLevel() == 0) {
            currentOverlayState.setVolumeOn(false);
        }

        confirmVolumeButtonState();
    }

    /**
     * Calling this method will set the CC button. The button starts hidden.
     *
     * @param CCbuttonId integer reference of CC {@link ImageButton}
     * @param CCOnId     icon reference for the CC on state
     * @param CCOffId    icon reference for the CC off state
     */
    public void manageClosedCaptions(int CCbuttonId, int CCOnId, int CCOffId) {

        CCButton = (ImageButton) findViewById(CCbuttonId);
        CCOnIconId = CCOnId;
        CCOffIconId = CCOffId;
        CCButton.setOnClickListener(getCCButtonClickEvent());
        CCButton.setVisibility(View.GONE);
        confirmCCButtonState();

    }

    /**
     * Calling this method will set the full screen button.
     *
     * @param fullScreenButtonId integer reference of FullScreen {@link ImageButton}
     */
    public void manageFullScreen(int fullScreenButtonId) {
        fullscreenButton = (ImageButton) findViewById(fullScreenButtonId);
        setupFullScreenButton();
    }

    /**
     * Calling this method will set the full screen button with user provided icons.
     *
     * @param fullScreenButtonId integer reference of FullScreen {@link ImageButton}
     * @param inlineScreenIconId user provided icon reference for normal screen {@link ImageButton}
     * @param fullScreenIconId   user provided icon reference for full screen {@link ImageButton}
     */
    public void manageFullScreen(int fullScreenButtonId, int inlineScreenIconId, int fullScreenIconId) {

        fullscreenIconId = fullScreenIconId;
        this.inlineScreenIconId = inlineScreenIconId;
        fullscreenButton = (ImageButton) findViewById(fullScreenButtonId);
        setupFullScreenButton();
    }

    /** Adds a listener for this overlay.
     *
     * @param listener
     */
    public void addEventsListener(IMediaPlayerControllerListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);

    }

    /** Removes a listener for this overlay.
     *
     * @param listener
     */
    public void removeEventListener(IMediaPlayerControllerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Removes all listeners from this overlay.
     */
    public void removeAllEventListener() {
        mListeners.clear();
        uiController.clearListeners();
    }

    /**
     * Sets video playerContainer for this controller overlay.
     *
     * @param videoContainer
     */
    public void setVideoPlayerContainer(VideoPlayerContainer videoContainer) {
        mVideoContainer = videoContainer;
        if (mVideoContainer == null) {
            return;
        }

        mVideoView = mVideoContainer.getVideoPlayer();

        if (mVideoView != null) {
            mVideoView.addEventsListener(this);
            mVideoView.setOnTouchListener(this);
        } else {
            LogManager.error("UI", "Video player View is not ready");
        }
    }

    /**
     * Sets the AdsPlugin associates with this Overlay
     *
     * @param adsPlugin  Plugin associated with this overlay
     */
    public void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin) {
        mAdsPlugin = adsPlugin;
    }

    /**
     * Updates the overlay visibility during ads.
     */
    public void updateOverlayDuringAds() {
        manageControlBarVisibility(!currentOverlayState.isAdPlaying());
    }

    /**
     * Removes all references to controlled playerContainer.
     */
    public void removeVideoPlayerViewReference() {
        removeAllEventListener();
        unregisterVolumeReceiver(getContext());
        if (mVideoView != null) {
            mVideoView.removeEventsListener(this);
        }
        mVideoContainer = null;
        mVideoView = null;

    }
    /******************************************************************
     Getters and Setters for the widgets
     *****************************************************************/

    public SeekBar getSeekBar() {
        return scrubBar;
    }

    /*****************************************************************
     * Control methods.
     ****************************************************************/


    /**
     * Nullifies all Player Control Overlay components
     */
    private void nullifyWidgets() {
        playPauseButton = null;
        scrubBar = null;
        currentPositionTextView = null;
        videoDurationTextView = null;
        timeRemainingTextView = null;
        liveNotificationTextView = null;
        fullscreenButton = null;
        replayToButton = null;
        skipToButton = null;
        CCButton = null;
        volumeButton = null;
    }

    /**
     * Confirms state of Play/Pause Button
     */
    private void confirmPlayPauseState() {
        if (currentOverlayState.isPaused()) {
            PlayerControlUtils.changeButtonIcon(playPauseButton, playIconId);
            playPauseButton.setContentDescription(mContext.getString(R.string.play));
        } else {
            PlayerControlUtils.changeButtonIcon(playPauseButton, pauseIconId);
            playPauseButton.setContentDescription(mContext.getString(R.string.pause));
        }
    }

    /**
     * Confirms State of Full Screen Button
     */
    private void confirmFullScreenButtonState() {
        if (currentOverlayState.isFullScreen()) {
            PlayerControlUtils.changeButtonIcon(fullscreenButton, inlineScreenIconId);
            fullscreenButton.setContentDescription(mContext.getString(R.string.exit_fullscreen));
        } else {
            PlayerControlUtils.changeButtonIcon(fullscreenButton, fullscreenIconId);
            fullscreenButton.setContentDescription(mContext.getString(R.string.enable_fullscreen));
        }
    }

    /**
     * Confirms the state of Volume Button
     */
    public void confirmVolumeButtonState() {

        if (volumeButton == null) return;

        if (currentOverlayState.isVolumeOn()) {
            PlayerControlUtils.changeButtonIcon(volumeButton, volumeOnIconId);
            volumeButton.setContentDescription(mContext.getString(R.string.mute));
        } else {
            PlayerControlUtils.changeButtonIcon(volumeButton, volumeOffIconId);
            volumeButton.setContentDescription(mContext.getString(R.string.unmute));
        }
    }

    /**
     * Sets the icon for CC button unless the user has already pressed it
     *
     * @param enabled boolean indicating if the CC button should be in enabled state
     */
    public void setCCButtonState(boolean enabled) {
        // Once the user has pressed CC, automatic state changes are ignored, so the user's choice
        // wins.
        if (currentOverlayState.isHasCCButtonBeenPressed()) {
            return;
        }
        currentOverlayState.setCCOn(enabled);
        confirmCCButtonState();
    }

    /**
     * Confirms the state of CC Button between on and off
     */
    private void confirmCCButtonState() {

        if (currentOverlayState.isCCOn()) {
            PlayerControlUtils.changeButtonIcon(CCButton, CCOnIconId);
        } else {
            PlayerControlUtils.changeButtonIcon(CCButton, CCOffIconId);
        }
    }

    /**
     * Confirms the state of Skip to button depending on the state passed as arg
     *
     * @param pEnable boolean indicating if the button should be in enabled or disabled state.
     */
    private void confirmSkipToButtonState(boolean pEnable) {
        if (pEnable) {
            PlayerControlUtils.changeButtonIcon(skipToButton, fwdIconOnId);
        } else {
            PlayerControlUtils.changeButtonIcon(skipToButton, fwdIconOffId);
        }
    }

    /**
     * Set up for live notification Text View
     */
    private void setupLiveNotification(int liveDVRNotification) {
        liveNotificationTextView = (TextView) findViewById(liveDVRNotification);
        liveNotificationTextView.setOnClickListener(getLiveDVRNotificationClickEvent());
    }

    /**
     * Sets up the Play/Pause button
     */
    private void setupPlayPause() {

        confirmPlayPauseState();

        if (mVideoView != null && mVideoView.isPaused()) {
            setPlayButtonState(false);
        }

        playPauseButton.setOnClickListener(getPlayPauseButtonClickEvent());

        checkPlayButtonVisibilityOnAds();
    }


    /**
     * Sets up the Full Screen Button
     */
    private void setupFullScreenButton() {
        fullscreenButton.setOnClickListener(getFullScreenButtonClickEvent());
        confirmFullScreenButtonState();

    }

    /**
     * Sets SDK in a Playback ended state
     */
    protected void setPlaybackEndedState() {
        currentOverlayState.setHasPlaybackEnded(true);
        PlayerControlUtils.changeButtonIcon(playPauseButton, replayIconId);

        if (replayToButton != null) {
            replayToButton.setVisibility(View.INVISIBLE);
        }

        if (skipToButton != null) {
            skipToButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets SDK in a Playback started state.
     */
    protected void setPlaybackStartedState() {
        currentOverlayState.setHasPlaybackEnded(false);

        startAutoHideCountDown();
        enablePlayPauseButton(true);
        if (!currentOverlayState.isPaused()) {
            setPlayButtonState(true);
        }

        if (mVideoView != null) {
            int currentPosition = mVideoView.getCurrentTimelinePosition();
            setupScruBarAfterPlaybackStarted(currentPosition);
        }

        if (!currentOverlayState.isAdPlaying()) {
            if (replayToButton != null) {
                replayToButton.setVisibility(View.VISIBLE);
            }

            if (skipToButton != null) {
                skipToButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setPlayButtonVisibilityOnAds(boolean visible) {
        playButtonVisibilityOnAds = visible;
    }

    /**
     * Changes the state of Play/Pause related views depending on the playerState
     *
     * @param playerState a boolean indicating if the player is playing or not
     */
    private void setPlayButtonState(Boolean playerState) {
        if (playPauseButton == null) {
            return;
        }
        if (playerState) {
            PlayerControlUtils.changeButtonIcon(playPauseButton, pauseIconId);
        } else {
            PlayerControlUtils.changeButtonIcon(playPauseButton, playIconId);
        }
    }

    /**
     * Performs a replay on current video playerContainer.
     */
    private void replay() {
        // The zero progress can be skipped if a seek was requested within the last second.
        setScrubBarProgress(0);
        // The replay reloads the current URL, then fires event 8 followed by event 0.
        mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        fireEvent(8);
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
    }

    /**
     * Fires an event to all listeners.
     *
     * @param event
     */
    protected void fireEvent(int event) {
        for (IMediaPlayerControllerListener listener : mListeners) {
            listener.onButtonClicked(event);
        }
    }

    /**
     * Sets several widgets after playback Started
     */
    private void setupScruBarAfterPlaybackStarted(int currentPosition) {

        if (scrubBar != null && mVideoView != null) {
            int duration = mVideoView.getTimelineDuration();
            setVideoDuration(PlayerControlUtils.getStringFromSeconds(duration));

            // A zero or negative duration is treated as live with no seekable window. The bar is
            // pinned full at 100 of 100 and disabled.
            if (duration > 0) {

                scrubBar.setMax(duration);
                enableScrubBar(true);

                if (mVideoView.isLive()) {
                    // liveNotificationTextView is dereferenced without a check, so manageScrubbing
                    // must have been called with a valid notification id before playback starts.
                    liveNotificationTextView.setVisibility(View.VISIBLE);
                    scrubBar.setProgress(mVideoView.getPositionInDVR());
                    setCurrentPosition(PlayerControlUtils.getStringFromSeconds(currentPosition));
                    setTimeRemaining();

                    // Being exactly at the end of the timeline means being at the live edge. Any
                    // other position greys the live label and enables skip-forward.
                    if (currentPosition == duration) {
                        moveToLivePoint();
                    } else {
                        updateLiveNotificationStatus(currentPosition);
                        scrubBar.setProgress(currentPosition);
                        setScrubBarProgress(currentPosition);
                    }
                } else {
                    liveNotificationTextView.setVisibility(View.GONE);
                }

            } else {
                liveNotificationTextView.setVisibility(View.VISIBLE);
                scrubBar.setMax(100);
                scrubBar.setProgress(100);
                enableScrubBar(false);
            }
        }
    }

    /**
     * Set the current position {@link TextView} with the provided position
     *
     * @param position a string with the time representation of the seek bar's position.
     */
    private void setCurrentPosition(String position) {
        if (currentPositionTextView == null) {
            return;
        }

        if (mVideoView != null && mVideoView.isLive()) {
            currentPositionTextView.setVisibility(View.GONE);
        }

        currentPositionTextView.setText(position);
    }

    /**
     * Sets the time remaining {@link TextView} from the timeline duration and the seek bar's progress.
     */
    private void setTimeRemaining() {

        if (timeRemainingTextView == null || scrubBar == null) {
            return;
        }

        if (mVideoView == null) {
            return;
        }

        if (!mVideoView.isLive()) {
            timeRemainingTextView.setVisibility(View.GONE);
        }
        // Remaining time is the timeline duration minus the bar progress. For example, 600 minus
        // 150 gives 450.
        int timeLeft = mVideoView.getTimelineDuration() - scrubBar.getProgress();
        String position =
                currentOverlayState.isShowNegativeTimeRemaining() && timeLeft != 0 ? String.format("-%s", PlayerControlUtils.getStringFromSeconds(timeLeft)) : PlayerControlUtils.getStringFromSeconds(timeLeft);
        timeRemainingTextView.setText(position);

    }

    /**
     * Sets video duration
     *
     * @param position a string with time representation
     */
    private void setVideoDuration(String position) {
        if (videoDurationTextView == null) {
            return;
        }

        videoDurationTextView.setVisibility(View.VISIBLE);
        videoDurationTextView.setText(position);
    }

    /**
     * Enable or Disables the Seek Bar according to the state passed
     *
     * @param enable a boolean indicating the if the SeekBar should be on Enabled or Disabled state.
     */
    private void enableScrubBar(boolean enable) {
        if (scrubBar != null) {
            scrubBar.setEnabled(enable);
        }
    }

    /**
     * Enables or disables the Play/Pause button
     *
     * @param enable a boolean indicating the if the Play Pause button should be on Enabled or Disabled state.
     */
    private void enablePlayPauseButton(boolean enable) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enable);
        }
    }

    /**
     * Move to Live Point
     */
    private void moveToLivePoint() {
        if (currentOverlayState.isLive()) {

            if (liveNotificationTextView != null) {
                liveNotificationTextView.setTextColor(Color.WHITE);
                enableSkipForwardButton(false);

            }

            // The DVR position is set to the full timeline duration, so the bar sits at its
            // maximum at the live edge.
            mVideoView.seekToLive();
            currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());

            if (scrubBar != null) {
                scrubBar.setProgress(currentOverlayState.getCurrentDVRPosition());
            }

            setCurrentPosition(PlayerControlUtils.getStringFromSeconds(currentOverlayState.getCurrentDVRPosition()));
            setTimeRemaining();

        }
    }

    /**
     * Enables or Disables the Skip Forward button according to the state passed
     *
     * @param enable a boolean indicating the if the Skip Forward button should be on Enabled or Disabled state.
     */
    protected void enableSkipForwardButton(boolean enable) {
        if (skipToButton != null) {
            skipToButton.setEnabled(enable);
            confirmSkipToButtonState(enable);
        }
    }

    /**
     * Starts autoHide controls overlay according to the state of the overlay
     */
    public void startAutoHideCountDown() {
        boolean autoHideEnabled = currentOverlayState.isAutoHideEnabled();
        if (autoHideEnabled) {
            // Pending hides are removed before posting, so repeated taps restart a single
            // countdown rather than queueing several hides. The duration goes to postDelayed, so
            // it is read as milliseconds.
            cancelAutoHide();
            int autoHideDuration = currentOverlayState.getAutoHideDuration();
            autoHideHandler.postDelayed(autoHideRunnable, autoHideDuration);
        }
    }

    /**
     * Stops autoHide
     */
    private void cancelAutoHide() {
        autoHideHandler.removeCallbacks(autoHideRunnable);
    }

    /**
     * Manages touch events
     *
     * @param eventAction as MotionEvent.getAction()
     */
    protected void manageTouchEvents(int eventAction) {
        if (eventAction == MotionEvent.ACTION_DOWN) {
            int visibility = getVisibility();

            // A press while visible hides the overlay, and any other visibility shows it.
            if (visibility == View.VISIBLE) {
                manageControlBarVisibility(false);
            } else {
                manageControlBarVisibility(true);
            }
        }
    }

    /**
     * Show or hides controls overlay according to state and visibility passed
     *
     * @param visibility a boolean with the visibility to be applied to controls overlay
     */
    protected void manageControlBarVisibility(boolean visibility) {

        // The overlay never becomes visible while an ad is playing, even when asked to. A show
        // request during an ad takes the hide branch, which also leaves the auto-hide timer
        // unarmed.
        boolean setOverlay = visibility && !currentOverlayState.isAdPlaying();
        if (setOverlay) {
            setOverlayReady(true);
            startAutoHideCountDown();
        } else {
            setOverlayReady(false);
        }


    }

    /**
     * Updates status of live notification and status of skip forward button
     *
     * @param currentPosition
     */
    private void updateLiveNotificationStatus(int currentPosition) {
        boolean enableSkipButton = false;
        if (currentPosition == mVideoView.getTimelineDuration()) {
            liveNotificationTextView.setTextColor(Color.WHITE);

        } else {
            liveNotificationTextView.setTextColor(Color.GRAY);
            enableSkipButton = true;
        }
        enableSkipForwardButton(enableSkipButton);
    }

    /**
     * Seeks to seek bars position
     *
     * @param progress a integer corresponding with seek's bar progress.
     */
    private void seekToPosition(int progress) {

        if (mVideoView == null) {
            return;
        }

        currentOverlayState.setLastTimeUpdateRequested();

        if (mVideoView.isLive()) {
            if (mVideoView.getTimelineDuration() == 0) {
                // When a live stream reports zero timeline duration, the bar runs from 0 to 100
                // (see setupScruBarAfterPlaybackStarted). Progress is therefore a percentage of
                // the DVR window. For example, 50 with a DVR length of 1800 gives 900. The
                // multiply happens before the divide so integer division does not truncate the
                // fraction to zero.
                progress = (progress * (int) mVideoView.getDVRLength()) / 100;
            } else {
                updateLiveNotificationStatus(progress);
            }
            currentOverlayState.setCurrentDVRPosition(progress);
        }

        // A finished stream with a non-empty URL is reloaded instead of seeked. The requested
        // position is not applied to the reloaded resource.
        if (mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0) {
            mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        } else {
            // Bar progress is on the timeline scale and must be mapped to a stream position before
            // seeking.
            int streamPosition = mVideoView.getTimelineStreamPosition(progress);
            mVideoView.seek(streamPosition);
        }

        String position = PlayerControlUtils.getStringFromSeconds(progress);
        setCurrentPosition(position);
        setTimeRemaining();
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SEEK);
    }

    /**
     * Sets scrub bar with new progress
     *
     * @param progress a integer corresponding with seek's bar progress.
     */
    private void setScrubBarProgress(int progress) {

        if (scrubBar != null && !currentOverlayState.isAdPlaying()) {
            // The bar is left alone while the user is dragging it, so playback updates do not
            // fight the finger.
            if (scrubBar.isPressed()) {
                return;
            }

            // Periodic progress updates are ignored for one second after a user seek is requested.
            // This keeps the thumb from jumping back to the old playhead while the player is still
            // catching up.
            boolean timeHasPassed = (System.currentTimeMillis() - currentOverlayState.getLastTimeUpdateRequested()) > 1000;
            if (timeHasPassed) {
                // Progress beyond the current maximum is discarded rather than clamped. For
                // example, with a max of 600, a progress of 601 leaves both the bar and the labels
                // unchanged.
                boolean doProgress = progress <= scrubBar.getMax();
                if (doProgress) {
                    scrubBar.setProgress(progress);
                    setCurrentPosition(PlayerControlUtils.getStringFromSeconds(progress));
                    setTimeRemaining();
                }
            }
        }
    }

    /**
     * Handles the Play Pause Button Event
     */
    private void handlePlayPause() {
        if (mVideoView == null) {
            return;
        }

        if (mVideoView.isFinished()) {
            String streamURL = mVideoView.getStreamUrl();

            if (streamURL != null && !streamURL.isEmpty()) {
                replay();
            }
        } else {
            boolean playPauseState;

            // The state holds the value from before the toggle. Paused becomes playing and fires
            // event 0; playing becomes paused and fires event 1.
            if (currentOverlayState.isPaused()) {
                // While a cast device is selected, the local player is not touched; only the UI
                // state and listeners change.
                if (!isDeviceSelected) {
                    mVideoView.resumeAndRequestAudioFocus();
                }
                playPauseState = false;
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
                playPauseButton.setContentDescription(mContext.getString(R.string.pause));
            } else {
                if (!isDeviceSelected) {
                    mVideoView.pause();
                }
                playPauseState = true;
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PAUSE);
                playPauseButton.setContentDescription(mContext.getString(R.string.play));
            }
            currentOverlayState.setPaused(playPauseState);
        }
        // Icon logic is inverted here: playing shows the pause icon.
        setPlayButtonState(!currentOverlayState.isPaused());
    }

    /**
     * Handles Play Pause during ads.
     */
    private void handleAdsPlayPause() {
        if (mAdsPlugin != null && mAdsPlugin.isPluginActive()) {
            boolean status = mAdsPlugin.isPluginPlaying();

            if (status) {
                mAdsPlugin.pausePluginContent();
            } else {
                mAdsPlugin.resumePluginContent();
            }
            setPlayButtonState(!status);
        }
    }

    public void handleVolume() {
        if (mVideoView != null) {

            boolean volumeON;
            if (currentOverlayState.isVolumeOn()) {
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_MUTE);
                volumeON = false;
                mVideoView.mute();
                if (volumeButton != null) {
                    volumeButton.setContentDescription(mContext.getString(R.string.volume_disabled));
                }
            } else {
                fireEvent(6);
                volumeON = true;
                mVideoView.unmute();
                if (volumeButton != null) {
                    volumeButton.setContentDescription(mContext.getString(R.string.volume_enabled));
                }

            }
            currentOverlayState.setVolumeOn(volumeON);
        }
        confirmVolumeButtonState();
    }

    /**
     * Stores the device's current media volume as the previous volume level when it changed
     *
     * @param context
     */
    private void setNewVolumeLevel(Context context) {

        // Reads the STREAM_MUSIC volume, on the device's own scale rather than a percentage.
        int volumeLevel = getCurrentVolumeLevel(context);
        if (currentOverlayState.getPreviousVolumeLevel() != volumeLevel) {
            currentOverlayState.setPreviousVolumeLevel(volumeLevel);
        }
    }


    /**
     * Gets back in video player to a previous video player position as specified in getReplaytToInSeconds() method.
     *
     * @return Listener to the replayToButton
     */
    private View.OnClickListener getReplayToButtonClickEvent() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAutoHideCountDown();
                if (mVideoView != null) {
                    // Progress is clamped at 0 so a replay-back near the start cannot seek to a
                    // negative position. For example, progress 5 minus 10 gives 0.
                    int newPosition = scrubBar.getProgress() - currentOverlayState.getReplaytToInSeconds();
                    newPosition = newPosition < 0 ? 0 : newPosition;

                    // The bar is moved first so the new value is displayed immediately.
                    // setScrubBarProgress may still skip its label update if a seek was requested
                    // within the last second.
                    scrubBar.setProgress(newPosition);
                    setScrubBarProgress(newPosition);
                    seekToPosition(newPosition);
                }
            }
        };
    }

    /**
     * Skips the player ahead as specified by getSkipToInSeconds() method.
     *
     * @return Listener to the skipToButton
     */

    private View.OnClickListener getSkipToButtonClickEvent() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAutoHideCountDown();
                if (mVideoView != null) {
                    // scrubBar is dereferenced here, so manageScrubbing must run before this
                    // button is used.
                    int newPosition = scrubBar.getProgress() + currentOverlayState.getSkipToInSeconds();
                    // The upper clamp uses the stream duration, while the bar's maximum is the
                    // timeline duration.
                    newPosition = newPosition > mVideoView.getStreamDuration() ? mVideoView.getStreamDuration() : newPosition;

                    scrubBar.setProgress(newPosition);
                    setScrubBarProgress(newPosition);
                    seekToPosition(newPosition);
                }
            }
        };
    }

    /**
     * Returns a listener to the volume button.
     *
     * @return a volume button click event listener
     */
    private View.OnClickListener getVolumeButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoHideCountDown();
                handleVolume();

            }
        };
    }

    /**
     * Returns a listener to the CC button.
     *
     * @return a CC button click event listener
     */
    private View.OnClickListener getCCButtonClickEvent() {

        return new View.OnClickListener() {
            public void onClick(View v) {
                startAutoHideCountDown();
                currentOverlayState.setHasCCButtonBeenPressed(true);
                onCaptionsButton();
            }
        };
    }

    /**
     * handles CC button separate from CC button click event
     */
    private void onCaptionsButton() {

        boolean isCCOn;
        if (currentOverlayState.isCCOn()) {
            isCCOn = false;
            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_OFF);
        } else {
            isCCOn = true;
            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_ON);
        }
        currentOverlayState.setCCOn(isCCOn);
        confirmCCButtonState();
    }

    /**
     * Controls the state of the SDK according to the events invoked by IPlayerEventsListener.
     * For more information about IPlayerEventsListener constants check {@link IPlayerEventsListener}
     *
     * @param iInEventType integer with the event type code.
     * @return always true.
     */
    @Override
    public boolean onPlayerEvent(int iInEventType) {
        // Receiver registration is processed for every player event before the switch.
        handleVolumeChanges(iInEventType);
        switch (iInEventType) {
            case PLAYER_EVENT_TYPE_POSITION_UPDATE:
                if (mVideoView != null) {
                    int progress = mVideoView.getCurrentTimelinePosition();
                    if (!mVideoView.isPaused() && !mVideoView.isLive()) {
                        setScrubBarProgress(progress);
                        setupScruBarAfterPlaybackStarted(progress);
                    }
                }

                break;

            case PLAYER_EVENT_TYPE_START_PLAYING:
                moveToLivePoint();
                resetScrubBar();
                validateCaptionsAvailable();
                break;

            case PLAYER_EVENT_TYPE_FINISHED:
                setPlaybackEndedState();
                break;

            case PLAYER_EVENT_TYPE_STARTED:
                setOverlayReady(true);
                confirmVolumeButtonState();
                setPlaybackStartedState();
                // A null player is treated as non-live.
                currentOverlayState.setLive(mVideoView != null ? mVideoView.isLive() : false);
                // setLive must run before this reset and before the live check below.
                // moveToLivePoint does nothing unless the state is already marked live.
                resetScrubBar();
                resetCaptions();

                if (currentOverlayState.isLive()) {
                    moveToLivePoint();
                }

                break;

            case PLAYER_EVENT_TYPE_LOAD_REQUESTED:
                enableScrubBar(false);
                enablePlayPauseButton(true);
                setPlayButtonState(true);
                break;

            case PLAYER_EVENT_TYPE_RESUME_REQUESTED:
                setPlayButtonState(true);
                resetScrubBar();
                currentOverlayState.setPaused(false);
                setKeepScreenOn(true);
                break;

            case PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
                setPlayButtonState(false);
                currentOverlayState.setPaused(true);
                setKeepScreenOn(false);
                break;

            case PLAYER_EVENT_APP_SENT_TO_FOREGROUND:
                moveToLivePoint();
                if (!currentOverlayState.isDisableAdBreakBehavior()) {
                    updateOverlayDuringAds();
                }
                break;

        }
        return true;
    }

    protected void validateCaptionsAvailable() {
        return;
    }

    /**
     * Sets the initial state of captions
     */
    private void resetCaptions() {
        // Trigger force captions state
        boolean CCState = !currentOverlayState.isCCOn();
        currentOverlayState.setCCOn(CCState);
        onCaptionsButton();
    }

    /**
     * Reset the values and views of the scrub bar.
     */
    private void resetScrubBar() {

        if (mVideoView != null) {

            if (mVideoView.isLive()) {
                if (timeRemainingTextView != null) {
                    timeRemainingTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentPositionTextView != null) {
                    currentPositionTextView.setVisibility(View.VISIBLE);
                }
            }

            // Zero means no DVR position has been recorded yet, so it starts at the live edge (the
            // full duration).
            if (currentOverlayState.getCurrentDVRPosition() == 0) {
                currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());
            }
            setupScruBarAfterPlaybackStarted(mVideoView.getCurrentTimelinePosition());
            setScrubBarProgress(mVideoView.getCurrentTimelinePosition());
        }
    }

    /**
     * Unused but required method
     */
    @Override
    public boolean onPlayerExtendedEvent(int eventType, int firstArgument, int secondArgument) {
        return false;
    }

    /**
     * Handles the play pause button click event
     *
     * @return a click listener to play/pause button
     */
    private View.OnClickListener getPlayPauseButtonClickEvent() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                startAutoHideCountDown();
                // While the ads plugin is active only the ad is toggled.
                if (mAdsPlugin != null && mAdsPlugin.isPluginActive()) {
                    handleAdsPlayPause();
                } else {
                    handlePlayPause();
                }
            }
        };
    }

    /**
     * Moves to live point.
     *
     * @return a click listener to the live notification
     */
    private View.OnClickListener getLiveDVRNotificationClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAutoHideCountDown();
                int duration = mVideoView.getTimelineDuration();
                // mVideoView is dereferenced without a check. A zero or negative duration means
                // there is no live window to jump to.
                if (duration > 0) {
                    moveToLivePoint();
                }
            }
        };
    }

    /**
     * Click listener to FullScreen button
     *
     * @return a click listener to full screen button
     */
    private View.OnClickListener getFullScreenButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoHideCountDown();
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN);
                fullScreenActionTriggered(!currentOverlayState.isFullScreen());
            }
        };
    }

    /**
     * Actions to trigger FullScreen state on given state
     *
     * @param fullscreen a new full screen state
     */
    public void fullScreenActionTriggered(boolean fullscreen) {
        currentOverlayState.setFullScreen(fullscreen);
        confirmFullScreenButtonState();
    }

    /**
     * Toggles the overlay when the video view is touched
     *
     * @return true if the touch was handled
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Only a press on the video view itself toggles the overlay; all other touches are passed
        // on.
        final boolean doAction = action == MotionEvent.ACTION_DOWN && v == mVideoView;
        if (doAction) {
            manageTouchEvents(action);
            return true;
        }
        return false;
    }

    /**
     * onProgressChanged is not used
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startAutoHideCountDown();
        int progress = seekBar.getProgress();
        seekToPosition(progress);

        uiController.onScrubbingEnded();
    }

    @Override
    public void onPauseContentRequested() {
        if (!currentOverlayState.isDisableAdBreakBehavior()) {
            updateOverlayDuringAds();
        }
    }

    @Override
    public void onResumeContentRequested() {
        if (!currentOverlayState.isDisableAdBreakBehavior()) {
            updateOverlayDuringAds();
        }
    }

    @Override
    public void onAdsStarted(AdsInfo adInfo) {
        // Any ad start, or an ad error below, ends the preroll wait, even when ad-break behaviour
        // is disabled.
        prerollPlayed = true;
        if (!currentOverlayState.isDisableAdBreakBehavior() && adInfo != null) {
            currentOverlayState.setAdPlaying(true);
            updateOverlayDuringAds();
            latestAd = adInfo;
            accessibilityAdStarted(adInfo);
            checkPlayButtonVisibilityOnAds();
        }
    }

    private void accessibilityAdStarted(AdsInfo adInfo) {
        accessibilityAnnounce(adInfo, R.string.ad_start_message);
    }

    @Override
    public void onAdsEnded() {
        if (!currentOverlayState.isDisableAdBreakBehavior()) {
            currentOverlayState.setAdPlaying(false);
            updateOverlayDuringAds();
            accessibilityAdEnded(latestAd);
            latestAd = null;
            // The play button is shown again after an ad even if it was hidden for ads.
            // playPauseButton must be set before ads end.
            playPauseButton.setVisibility(VISIBLE);
        }

    }

    private void accessibilityAdEnded(AdsInfo adInfo) {
        accessibilityAnnounce(adInfo, R.string.ad_end_message);
    }


    private void accessibilityAnnounce(AdsInfo adInfo, int resourceID) {
        // No announcement is made without ad information; this covers an end event with no
        // recorded start.
        if (adInfo == null) return;

        // The message resource is formatted with the ad's position in the break and the break
        // total, in that order.
        String text = mContext.getString(resourceID, adInfo.positionInAdBreak, adInfo.adBreakTotal);
        AccessibilityHelper.announce(text, mContext, this.getClass());
    }

    @Override
    public void onAdsTapped() {
        manageTouchEvents(MotionEvent.ACTION_DOWN);
    }

    @Override
    public void onAdsTrackProgress(int progress) {
        // Unused method
    }

    @Override
    public void onAdsPlayheadUpdate(int iProgress) {
        // Unused method
    }

    @Override
    public void onListenerRegistered() {
        // Unused method
    }

    @Override
    public void onAdsInitialized() {
        // Unused method
    }

    @Override
    public void onAdsLoaded(AdsCount adsCount) {
        // Unused method
    }

    @Override
    public void onAdsPaused() {
        // Unused method
    }

    @Override
    public void onAdsResumed() {
        checkPlayButtonVisibilityOnAds();
    }

    private void checkPlayButtonVisibilityOnAds() {
        if (!playButtonVisibilityOnAds) {
            // playPauseButton must already be set, or this throws.
            playPauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdsError(String pError) {
        prerollPlayed = true;
    }

    @Override
    public void onAdBreakStarted() {
        // Unused method
    }

    @Override
    public void onAdBreakEnded() {
        // Unused method
    }

    @Override
    public void onAdEvent() {
        if (!currentOverlayState.isDisableAdBreakBehavior() && !currentOverlayState.isAdPlaying()) {
            currentOverlayState.setAdPlaying(true);
            updateOverlayDuringAds();
        }

    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is dereferenced, so an intent with a null action would throw.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                setNewVolumeLevel(context);

                boolean newVolumeState = false;
                // A level of 0 sets the state to on. handleVolume then toggles it, so a system
                // volume of 0 ends muted and any other level ends unmuted.
                if (currentOverlayState.getPreviousVolumeLevel() == 0) {
                    newVolumeState = true;
                }
                currentOverlayState.setVolumeOn(newVolumeState);
                handleVolume();
            }
        }

    }

    /**
     * Registers or unregisters the volume receiver depending on the player event
     */
    private void handleVolumeChanges(int eventType) {

        switch (eventType) {

            case PLAYER_EVENT_TYPE_STOP_PLAYING:
                unregisterVolumeReceiver(getContext());
                break;

            case PLAYER_EVENT_TYPE_PLAY_REQUESTED:
                registerVolumeReceiver(getContext());

                break;
        }
    }

    /**
     * Creates volume receiver and registers it
     *
     * @param context
     */
    protected void registerVolumeReceiver(Context context) {
        // Registration happens at most once until the receiver is unregistered, so a repeated
        // register event does not add a duplicate.
        if (volumeLevelReceiver == null) {
            volumeChangeIntentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            volumeLevelReceiver = new VolumeReceiver();

            context.registerReceiver(volumeLevelReceiver, volumeChangeIntentFilter);
        }
    }

    /**
     * Unregisters the volume receiver
     *
     * @param context
     */
    protected void unregisterVolumeReceiver(Context context) {
        // Unregistering is skipped when nothing is registered, which avoids the exception Android
        // throws for an unknown receiver.
        if (volumeLevelReceiver != null) {
            context.unregisterReceiver(volumeLevelReceiver);
            volumeLevelReceiver = null;
        }
    }

    @Override
    public void onDeviceSelected() {
        isDeviceSelected = true;
        currentOverlayState.setPaused(false);
        confirmPlayPauseState();
    }

    @Override
    public void onDeviceUnselected() {
        isDeviceSelected = false;
    }

    @Override
    public void onCastAppInit() {

        LogManager.log("PlayerControlsOverlay", "onCastAppConnected");
        manageControlBarVisibility(true);
        // scrubBar, fullscreenButton and playPauseButton must all be set up before the cast app
        // starts.
        scrubBar.setVisibility(INVISIBLE);
        fullscreenButton.setVisibility(INVISIBLE);
        setPlayButtonState(false);
        playPauseButton.setVisibility(VISIBLE);

        if (castButton != null) {
            castButton.setVisibility(View.VISIBLE);
        }

        // Auto-hide is cancelled after showing, so cast controls stay on screen. Any later tap or
        // click restarts the countdown.
        cancelAutoHide();

    }


    /**
     * Sets a playButton Click Event listener
     *
     * @param listener click listener to be added to this button
     */
    public void setPlayButtonClickListener(View.OnClickListener listener) {
        playPauseButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return PlayerControlsOverlay.this;
    }

    @Override
    public ICastEventsListener getCastEventsListener() {
        return this;
    }

    /**
     * Sets Chromecast button into this controls overlay view. Chromecast button visibility is controlled by this overlay
     *
     * @param castButton
     */
    public void setChromecastButton(View castButton) {
        if (castButton == null) {
            return;
        }
        this.castButton = castButton;
        // The cast button starts hidden until the cast app starts.
        this.castButton.setVisibility(View.GONE);
    }

    @Override
    public void onCastAppConnected() {
        LogManager.log("PlayerControlsOverlay", "onCastAppConnected");
    }

    @Override
    public void onCastAppDisconnected() {
        LogManager.log("PlayerControlsOverlay", "onCastAppDisconnected");
    }

    @Override
    public void setControlsVisibility(int visibility) {
        scrubBar.setVisibility(visibility);
        fullscreenButton.setVisibility(visibility);
        if (castButton != null) {
            castButton.setVisibility(visibility);
        }
    }

    public void waitForPreroll(boolean waitForPreroll) {
        this.waitForPreroll = waitForPreroll;
    }

    private int getCurrentVolumeLevel(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
