package com.akamai.uitv;

import android.app.Activity;
import android.app.FragmentManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;
import com.akamai.ui.UIController;
import com.akamai.ui.UIEventsListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

/**
 * Bridges remote keys, control-bar actions, player events and ad events into the control bar, the
 * ad overlay and the shared media session.
 */
public class MediaControlBarManager implements
        MediaPlayerController.OnPlayPauseClickedListener, IPlayerEventsListener, IAdsComponentListener {
    private static final String TAG = "MediaControlBarManager";
    public static final String VERSION = "6.111.e8";

    /**
     * Static, so a change made through the setters applies to every manager instance in the
     * process.
     */
    private static int FF_JUMP_MILLIS = 15000;
    private static int REW_JUMP_MILLIS = 15000;

    private MediaPlayerController mediaplayerControlBarFragment;
    private UIController uiController;
    private OnRemoteControlActionsListener remoteActionListener;
    // an enumeration states the different playback states
    public enum LeanbackPlaybackState {
        // The media player is playing.
        PLAYING,
        // The media player is paused.
        PAUSED,
        // The media player is in none of the states above.
        IDLE
    }

    /**
     * Only flipped by play/pause actions and the session lifecycle; it decides which way the
     * PLAY_PAUSE key toggles.
     */
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

    public enum RemoteControlAction {
        PLAY, PAUSE, FAST_FORWARD, REWIND, CAPTION_ON, CAPTION_OFF, SKIP_PREVIOUS, SKIP_NEXT, REPEAT, PICTURE_IN_PICTURE;

        public boolean isCaptionEvent() {
            return this == RemoteControlAction.CAPTION_ON || this == RemoteControlAction.CAPTION_OFF;
        }
    }

    /**
     * Interface implemented by views that show an ad countdown which can be stopped.
     */
    public interface StopCountDownProgress {
        void stopCountdown();
    }

    /**
     * Interface that enables listening for events fired from the remote
     * control. The interface can be implemented by the Media Activity.
     */
    @SuppressWarnings("SameReturnValue")
    public interface OnRemoteControlActionsListener {
        /**
         * Listener for remote control actions.
         *
         * @param action the action type
         * @return
         */
        boolean onRemoteActionReceived(MediaControlBarManager.RemoteControlAction action);
    }
    private Activity activity;
    private boolean isDVRLive = false;
    private boolean isVOD = false;
    /**
     * Title of the current session.
     */
    private String controlBarTitle;
    private String controlbarSubtitle;
    private int progressBarColor;
    private int controlBarBackgroundColor;

    private boolean isVideoContent = true;
    private VideoPlayerView mVideoView;
    private boolean disableAdBreakBehavior = false;
    private boolean hideControlsWhenLive = false;
    private AdsUIContainer adsUI;
    /**
     * Set as soon as ads load, before the first ad starts, so remote blocking can begin early.
     */
    private boolean isAdPlaying = false;
    /**
     * Also set on ad error, so a failed preroll does not keep the remote locked.
     */
    private boolean prerollPlayed = false;
    private boolean disableRemoteControlOnAds = false;
    private boolean showControlsAtStart = true;
    /**
     * Set when the ad component registers this listener; reset whenever a new video view is
     * attached.
     */
    private boolean hasAds = false;
    public void setTitle(String title) {
        this.controlBarTitle = title;
    }

    /**
     * @param subtitle can be updated live or next program
     */
    public void setSubtitle(String subtitle) {
        this.controlbarSubtitle = subtitle;
    }

    /**
     * Called from constructor or when a user wants the change the default background color.
     *
     * @param backgroundColor a R.color int value.
     */
    public void setPlayerControllerBackgroundColor(int backgroundColor) {
        this.controlBarBackgroundColor = backgroundColor;
    }

    /**
     * Change the default value true
     * - Allow hide/show timeStamps
     *
     * @param allowHideTimeStamps true show timestamps. <br>
     *                            false hide timestamps.<br>
     *                            default value true.
     */
    public void allowHideTimeStamps(boolean allowHideTimeStamps) {
        mediaplayerControlBarFragment.setAllowHideTimeStamps(allowHideTimeStamps);
    }

    /**
     * Called from constructor or when a user wants the change the default progress bar color.
     *
     * @param progressBarColor a R.color int value.
     */
    public void setPlayerControllerProgressBarColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
    }

    /**
     * MediaControlBarManager is responsible to update the ui automatically - and stop when ads started.
     * Needs to be update when you changed video to the one you want controlled by the MediacontroBarManager
     *
     * @param mVideoView
     */
    public void setVideoPlayerView(VideoPlayerView mVideoView) {
        this.mVideoView = mVideoView;
        // The listener is added to every view passed in; a view passed twice gets it twice.
        mVideoView.addEventsListener(this);
        hasAds = false;
    }


    /**
     * Disable the entire ad behavior for the control bar:
     * <p>
     * - Used for delete all the time text and stop progress bar from automatically update the progress.
     *
     * @param disable true will disable
     */
    public void disableAdBreakBehavior(boolean disable) {
        disableAdBreakBehavior = disable;
    }

    /**
     * Set the AdsUIContainer that shows the ad countdown
     */

    public void setAdsUIContainer(AdsUIContainer adsUI) {
        this.adsUI = adsUI;
    }

    /**
     * @param bool true will show show CC else CC will be not visible.
     * @param ccOn if the CC is on or off
     */
    public void CCActionEnabled(boolean bool, boolean ccOn) {
        mediaplayerControlBarFragment.setCCEnabled(bool, ccOn);
    }

    /**
     * Called when user wants to enable/disable the select other video action buttons.
     *
     * @param bool true will enable this action.
     *             false will disable it
     */
    public void selectOtherVideoEnabled(boolean bool) {
        mediaplayerControlBarFragment.setPreviousNextEnabled(bool);
    }

    /**
     * Called when user wants to enable/disable the PictureInPicture button.
     *
     * @param bool true will enable this action.
     *             false will disable it
     */
    public void pictureInPictureEnabled(boolean bool) {
        mediaplayerControlBarFragment.setPictureInPictureEnabled(bool);
    }

    /**
     * Called when user wants to enable/disable the Repeat button.
     *
     * @param bool true will enable this action.
     *             false will disable it
     */
    public void repeatEnabled(boolean bool) {
        mediaplayerControlBarFragment.setRepeatEnabled(bool);
    }

    /**
     * If the controls should be displayed in the beginning or not -
     * - defauld is to show the controls.
     *
     */
    public void setShowControlsAtStart(boolean showControls) {
        this.showControlsAtStart = showControls;
        if (showControlsAtStart) {
            mediaplayerControlBarFragment.tickle();
        } else {
            mediaplayerControlBarFragment.hideControlsOverlay(false);
        }
    }

    /**
     * Lunch when you want to hide the controls if you live
     */
    public void hideControlsWhenLive() {
        this.hideControlsWhenLive = true;
    }

    public MediaControlBarManager(final Activity activity,
                                  OnRemoteControlActionsListener remoteActionListener,
                                  final MediaPlayerController mediaplayerControlBarFragment) {

        Utils.checkModuleVersion(TAG, VERSION);

        uiController = new UIController();
        // Starts from an empty listener list so only listeners added through addUIEventListener
        // get scrubbing callbacks.
        uiController.clearListeners();
        this.activity = activity;
        this.remoteActionListener = remoteActionListener;
        this.mediaplayerControlBarFragment = mediaplayerControlBarFragment;
        this.mediaplayerControlBarFragment.setOnPlayPauseClickedListener(this);
        progressBarColor = ContextCompat.getColor(activity, R.color.progressBarColor);
        controlBarBackgroundColor = ContextCompat.getColor(activity, R.color.backgroundColor);
        // Runs last so the session starts with the colors, title and state set up just above.
        initMediaSession();
    }

    /**
     * Register a UIEventsListener of Controller class to receive callbacks
     *
     * @param eventsListener the callback that is being registered <p>
     *                       - onScrubbingStarted - when progress bar scroubbing started<p>
     *                       - onScrubbingEnded - when progress bar scroubbing ended<p>
     * <p>
     *                       - scrubbing meaning is that progress bar is scrolled (drag forward or backwards)
     */
    public void addUIEventListener(UIEventsListener eventsListener) {
        uiController.addEventsListener(eventsListener);
    }

    /**
     * When ads started, disables remote control actions
     */
    public void disableRemoteControlOnAds() {
        disableRemoteControlOnAds = true;
    }

    /**
     * Gatekeeper for every remote input. It blocks during ads when requested, before the first ad
     * when ads are registered, and in hide-when-live mode for content that is not VOD unless
     * forceHandling is set, which onActionReceived does only for caption actions.
     */
    private boolean reactOnKeyEvent(String type, boolean forceHandling) {
        if (disableRemoteControlOnAds && isAdPlaying) {
            LogManager.log(TAG, String.format("%s disableRemoteControlOnAds(%b) isAdPlaying(%b) RETURNING FALSE", type, disableRemoteControlOnAds, isAdPlaying));
            return false;
        } else if(hasAds && !prerollPlayed) {
            LogManager.log(TAG, String.format("%s showControlsAtStart(%b) prerollPlayed(%b) RETURNING FALSE", type, showControlsAtStart, prerollPlayed));
            return false;
        } else if(hideControlsWhenLive && !isVOD && !forceHandling) {
            LogManager.log(TAG, String.format("%s hideControlsWhenLive(%b) forceCaptions(%b) RETURNING FALSE", type, hideControlsWhenLive, forceHandling));
            return false;
        }
        LogManager.log(TAG, String.format("%s RETURNING TRUE", type));
        return true;
    }
    public boolean onKeyUp(int keycode) {
        // A blocked key still returns true, which consumes it so the platform does not act on it
        // either.
        if(reactOnKeyEvent("onKeyUp "+ KeyEvent.keyCodeToString(keycode), false)) {
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    uiController.onScrubbingEnded();
                    break;
                // Returns false, so the key-up stays unconsumed and the play/pause handled on
                // key-down is not repeated.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    break;
                default:
                    // Any other key, for example navigation, restarts the control-bar auto-hide
                    // timer and is consumed.
                    mediaplayerControlBarFragment.startAutoHide();
                    return true;
            }
        } else {
            return true;
        }
        return false;
    }
    public boolean onKeyDown(int keycode) {
        if(reactOnKeyEvent("onKeyDown "+ KeyEvent.keyCodeToString(keycode), false)) {
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    mediaplayerControlBarFragment.startAutoHide();
                    // Before playback is ready the key is consumed, but only the auto-hide timer
                    // is reset.
                    if (playbackStarted) {
                        mediaplayerControlBarFragment.toggleFastForward();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    mediaplayerControlBarFragment.startAutoHide();
                    if (playbackStarted) {
                        mediaplayerControlBarFragment.toggleRewind();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    mediaplayerControlBarFragment.startAutoHide();
                    if (playbackStarted) {
                        if (mPlaybackState == LeanbackPlaybackState.PLAYING) {
                            mediaplayerControlBarFragment.togglePlayback(false);
                        } else {
                            mediaplayerControlBarFragment.togglePlayback(true);
                        }
                    }
                    return true;
            }
        }
        return false;
    }
    /**
     * Handle hardware action buttons.
     *
     * @param keycode key to handle.
     * @return true if key was handled.
     */
    @Deprecated
    public boolean handleRemoteControlActions(int keycode) {
        // Key-up is tried first; since it returns true for most keys, key-down handling runs only
        // for FF, REW and PLAY_PAUSE.
        return onKeyUp(keycode) || onKeyDown(keycode);
    }

    /**
     * Invoked by Media Controller
     *
     * @param position
     * @param action
     */
    @Override
    public void onActionReceived(int position, RemoteControlAction action) {
        // Caption actions get through in hide-when-live mode because isCaptionEvent is passed as
        // forceHandling.
        if(!reactOnKeyEvent("onActionReceived "+ action.name(), action.isCaptionEvent())) {
            return;
        }

        if (action == RemoteControlAction.PLAY) {
            handlePlayPauseBehavior(position, true);
        } else if (action == RemoteControlAction.PAUSE) {
            handlePlayPauseBehavior(position, false);
        }

        // Seeking is ignored while ad content is showing.
        if (isVideoContent) {
            if (action == RemoteControlAction.FAST_FORWARD) {
                handleFastForwardBehavior(position);
            } else if (action == RemoteControlAction.REWIND) {
                handleRewindBehavior(position);
            }
        }

        // pass action to the listener
        if (remoteActionListener != null) {
            // The listener sees every allowed action, including those already handled here.
            remoteActionListener.onRemoteActionReceived(action);
        }

        // The session is refreshed after each action so external controllers see the new position
        // and title.
        MediaSessionManager.getSession().setSessionState(mPlaybackState == LeanbackPlaybackState.PLAYING
                ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED);
        MediaSessionManager.getSession().updatePlaybackState(position);
        updateMetadata();
    }

    /**
     * Get the fastForward interval in millisecond
     */
    public static int getFastForwardJumpMillis() {
        return FF_JUMP_MILLIS;
    }

    /**
     * Change the default FF interval. call from startup
     * Change to seconds
     *
     * @param ffJumpSeconds fast forward interval
     */
    public static void setFastForwardJumpSeconds(int ffJumpSeconds) {
        // Seconds are stored as milliseconds, for example 10 gives 10000.
        FF_JUMP_MILLIS = ffJumpSeconds * 1000;
    }

    /**
     * Get the rewind interval in millisecond
     */
    public static int getRewindJumpMillis() {
        return REW_JUMP_MILLIS;
    }

    /**
     * Change the default REW interval. call from startup
     * Change to seconds
     *
     * @param rewJumpSeconds rewind interval
     */
    public static void setRewindJumpSeconds(int rewJumpSeconds) {
        REW_JUMP_MILLIS = rewJumpSeconds * 1000;
    }

    /**
     * position is the bar's timeline position (ads left out) in milliseconds while durations are in
     * seconds, hence the *1000 and /1000 conversions; seek takes the matching stream position.
     */
    private void handleFastForwardBehavior(int position) {
        if (isDVRLive || isVOD) {
            // check that fast forward does not go outside dvr window -
            if ((position + FF_JUMP_MILLIS> mVideoView.getTimelineDuration()*1000) ){
                position = mVideoView.getTimelineDuration()*1000;
            } else {
                position += FF_JUMP_MILLIS;
            }

            // Converts the clamped playhead seconds into the position passed to seek.
            int jumpPosition = mVideoView.getTimelineStreamPosition(position / 1000);

            mediaplayerControlBarFragment.updateProgressAutomation(position / 1000 * 1000);
            // A DVR jump that reaches the end goes to the live edge rather than to a fixed
            // position.
            if (jumpPosition == mVideoView.getStreamDuration() && isDVRLive) {
                mVideoView.seekToLive();
            } else {
                mVideoView.seek(jumpPosition);
            }
        }
    }

    private void handleRewindBehavior(int position) {
        if (isDVRLive || isVOD) {

            // check that rewind does not go outside dvr window
            if ((position - REW_JUMP_MILLIS < 0) ) {
                position = 0;
            } else {
                position -= REW_JUMP_MILLIS;
            }

            int jumpPosition = mVideoView.getTimelineStreamPosition(position / 1000);
            mediaplayerControlBarFragment.updateProgressAutomation(position / 1000 * 1000);
            mVideoView.seek(jumpPosition);
        }
    }

    private void handlePlayPauseBehavior(int position, Boolean play) {
        // PLAY while already playing falls through to the pause branch, so a repeated PLAY pauses.
        if (play && mPlaybackState != LeanbackPlaybackState.PLAYING) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            resumeVideo();
        } else {
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            pauseVideo();
        }
    }

    private void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.resumeAndRequestAudioFocus();
        }
    }

    /**
     * Build the metadata with the current title and pass it to the media session
     */
    private void updateMetadata() {

        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, controlBarTitle);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, controlBarTitle);

        MediaSessionManager.getSession().setSessionMedadata(metadataBuilder.build());
    }

    public void hideControls() {
        if (mediaplayerControlBarFragment != null) {
            // Uses the platform FragmentManager, so the controller must be a framework Fragment
            // attached to this activity.
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().hide(mediaplayerControlBarFragment).commit();
        }
    }

    /**
     * videoContent - true value - TimestampView for progress time
     * videoContent - false value - TextView (ads...)
     *
     * @param videoContent
     */
    public void setVideoContentType(boolean videoContent) {
        isVideoContent = videoContent;
        if (this.mediaplayerControlBarFragment != null) {
            mediaplayerControlBarFragment.setControlsActionEnabled(this.isVideoContent);
        }
    }

    public boolean isVideoContent() {
        return isVideoContent;
    }

    public void showControls() {
        if (this.mediaplayerControlBarFragment != null) {
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().show(mediaplayerControlBarFragment).commit();
        }
    }

    @Override
    public boolean onPlayerEvent(int eventType) {
        switch (eventType) {

            // Playhead tick: moves the progress bar for content that is not DVR live, and ticks
            // the VOD ad countdown off player time.
            case PLAYER_EVENT_TYPE_POSITION_UPDATE:

                if (!isDVRLive) {
                    mediaplayerControlBarFragment
                            .updateProgressAutomation(mVideoView.getCurrentTimelinePosition() * 1000);
                }
                if (adsUI != null && isVOD) {
                    adsUI.updateTimer();
                }
                break;

            case PLAYER_EVENT_TYPE_FINISHED:
                endMediaSession();
                break;

            case PLAYER_EVENT_TYPE_STARTED:

                // Live counts as DVR only when it has a seekable timeline; otherwise the timeline
                // is treated as zero length.
                isDVRLive = mVideoView.isLive() && mVideoView.getTimelineDuration() > 0;
                isVOD = !mVideoView.isLive();

                if (hideControlsWhenLive) {
                    mediaplayerControlBarFragment.hideControlsWhenLive();
                }

                mediaplayerControlBarFragment.setLive(!isVOD);

                int timelineDuration;
                if (isVOD || isDVRLive) {
                    timelineDuration = mVideoView.getTimelineDuration();
                } else {
                    timelineDuration = 0;
                }

                // A DVR stream starts at the live edge, not at the start of the window.
                if (isDVRLive) {
                    mVideoView.seekToLive();
                }

                // Must run before setupControlsPresenter so the "Live" subtitle is included.
                setDefaultTitle();

                mediaplayerControlBarFragment.setupControlsPresenter(timelineDuration, controlBarTitle,
                        controlbarSubtitle, controlBarBackgroundColor, progressBarColor);
                setScrollBarBehavior();
                // allow fastForward - rewind action buttons
                playbackStarted = true;

                // if ad content is playing and not VOD - reset countDown
                if (!isVideoContent && adsUI != null && !isVOD) {
                    adsUI.resetCountDown();
                }

                break;

            case PLAYER_EVENT_TYPE_ERROR:
            // Both events are treated as an ad ending and restore the content UI.
            case PLAYER_EVENT_TYPE_STOP_PLAYING:
                handleUIwhenAdEnded();
                break;

            case PLAYER_EVENT_TYPE_START_REBUFFERING:
                // Rebuffering start and end of a non-VOD ad stop and restart its timer countdown.
                if (adsUI != null && !isVideoContent() && !isVOD && playbackStarted) {
                    adsUI.stopCountdown();
                }

                break;

            case PLAYER_EVENT_TYPE_END_REBUFFERING:
                if (adsUI != null && !isVideoContent() && !isVOD && playbackStarted) {
                    adsUI.resetCountDown();
                }
                break;

            case PLAYER_EVENT_TYPE_RESUME_REQUESTED:

                // restart the ad countdown
                if (adsUI != null && !isVideoContent() && !isVOD) {
                    adsUI.resetCountDown();
                }

                break;
            case PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
                // stop the ad countdown
                if (adsUI != null && !isVideoContent() && !isVOD) {
                    adsUI.stopCountdown();
                }

                break;

        }
        return true;
    }

    private void setScrollBarBehavior() {
        if (!isVOD) {
            // Live progress is parked at the end of the timeline, the live edge.
            mediaplayerControlBarFragment.updateProgressAutomation(mVideoView.getTimelineDuration() * 1000);
        }
    }

    private void setDefaultTitle() {
        if (!isVOD) {
            // Live streams always get the "Live" subtitle, replacing any set earlier.
            this.setSubtitle("Live");
        }
         // Reassigns the same title; any empty title shown comes from initMediaSession.
         this.setTitle(controlBarTitle);
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventType, int data1, int data2) {
        return true;
    }

    @Override
    public void onAdsInitialized() {
    }

    @Override
    public void onAdsStarted(AdsInfo ads) {
        prerollPlayed = true;
        isAdPlaying = true;
        handleUIwhenAdStarted(ads);
    }

    @Override
    public void onAdsEnded() {
        handleUIwhenAdEnded();
        // Cleared after the UI reset, so the remote stays blocked until the ad overlay is gone.
        isAdPlaying = false;
    }

    @Override
    public void onAdEvent() {
    }

    @Override
    public void onAdsError(String error) {
        handleUIwhenAdEnded();
        isAdPlaying = false;
        prerollPlayed = true;
    }

    @Override
    public void onPauseContentRequested() {
    }

    @Override
    public void onResumeContentRequested() {
    }

    @Override
    public void onAdsLoaded(AdsCount adsCount) {
        isAdPlaying = true;
    }

    @Override
    public void onAdBreakStarted() {
    }

    @Override
    public void onAdBreakEnded() {
    }

    @Override
    public void onAdsPlayheadUpdate(int playhead) {
    }

    @Override
    public void onAdsPaused() {
        if (adsUI != null && !isVOD) {
            adsUI.stopCountdown();
        }

    }

    @Override
    public void onAdsResumed() {
        if (adsUI != null && !isVOD) {
            adsUI.resetCountDown();
        }

    }

    @Override
    public void onAdsTrackProgress(int contentPercentage) {
        // Ad progress may come before any start event, so the content UI is switched to ad mode
        // here as well.
        validateAdPlaybackAtStart();
    }

    @Override
    public void onAdsTapped() {
    }

    @Override
    public void onListenerRegistered() {
        hasAds = true;
    }

    private void validateAdPlaybackAtStart() {
        // The isVideoContent check makes this run only once per ad until the ad ends.
        if (!disableAdBreakBehavior && isVideoContent()) {
            mediaplayerControlBarFragment.setStopUpdateProgress(true);
            setVideoContentType(false);
        }
    }

    private void handleUIwhenAdStarted(AdsInfo ads) {
        // A null ad marks an ad as playing without touching the UI.
        if (!disableAdBreakBehavior && ads != null) {
            mediaplayerControlBarFragment.setStopUpdateProgress(true);
            setVideoContentType(false);

            if (adsUI != null) {
                adsUI.adStarted(ads);

                // A VOD countdown is driven by player ticks instead, and a countdown before
                // playback starts would run with no player.
                if (!isVOD && playbackStarted) {
                    adsUI.resetCountDown();
                }
            }

        }
    }

    private void handleUIwhenAdEnded() {
        if (!disableAdBreakBehavior) {
            mediaplayerControlBarFragment.setStopUpdateProgress(false);
            setVideoContentType(true);

            if (adsUI != null) {
                adsUI.adEnded();
            }
        }
    }

    // ---------------- MediaSession Lifecycle ---------------

    private boolean playbackStarted = false;

    /**
     * Resets the title and playback flags, and starts the shared session only if no other manager
     * has started it.
     */
    public void initMediaSession() {
        controlBarTitle = "";
        controlbarSubtitle = "";
        playbackStarted = false;
        if (!MediaSessionManager.getSession().isSessionActive()) {
            MediaSessionManager.getSession().init(activity);
            MediaSessionManager.getSession().setSessionActive(true);
        }
        // IDLE becomes PLAYING, so the first PLAY_PAUSE press pauses.
        if (mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
        }
    }

    public void endMediaSession() {
        playbackStarted = false;
        mPlaybackState = LeanbackPlaybackState.IDLE;
        if (MediaSessionManager.getSession().isSessionActive()) {
            // The state is set before the session is marked inactive and released, and only while
            // the session is still active.
            MediaSessionManager.getSession().setSessionState(PlaybackState.STATE_STOPPED);
            MediaSessionManager.getSession().setSessionActive(false);
            MediaSessionManager.getSession().releseSession();
        }
    }


}
