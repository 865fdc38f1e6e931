/*
 * A player controls overlay that builds its controls for an inline or fullscreen state and an
 * inline, embedded or content-list mode, using icons from IconsProvider. startControlOverlay
 * stores the mode and then the state, and loadViewBasedOnState inflates the layout, wires each
 * control, chooses large icons in fullscreen and sets up the close and share buttons. It then
 * either shows the ended state or applies the ad rules. Visibility of the panels and buttons is
 * switched in one place, manageControlBarVisibility, on ads, playback start and end and touch. The
 * fullscreen button toggles between the two states by reloading. setCaptionComponent and
 * setBindingContextForReceivers must come before these paths use them.
 */
package com.akamai.uifn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.akamai.amp_ui_fn.R;
import com.akamai.captioning.CaptionComponent;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;
import com.akamai.uimobile.generic.media.AccessibilityHelper;
import com.akamai.uimobile.generic.media.PlayerControlUtils;
import com.akamai.uimobile.generic.media.PlayerControlsOverlay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Akamai custom implementation of PlayerControlsOverlay
 */
@SuppressWarnings("unused")
public class FNPlayerControlsOverlay extends PlayerControlsOverlay {

    /**
     * Starts at 0, which is neither State value, so loadViewBasedOnState builds no layout until a
     * state has been started.
     */
    private int currentControlsState;
    private int currentControlsMode;

    private ImageButton shareButton;
    /**
     * Defaults to false and is kept even before the share button exists, so initShareButton can
     * apply it when the layout is built.
     */
    private boolean displayShareButton;
    private ImageButton closeButton;

    /**
     * Cleared on the first touch-down, so the mini-player start settings apply only to the first
     * inline load before the user touches the overlay.
     */
    private boolean initAsMiniPlayer = false;
    /**
     * Used by the volume receiver overrides in place of whatever context the superclass passes in,
     * so it must be set before the receivers are registered.
     */
    private Context bindingContextForReceivers;

    private CaptionComponent captionComponent;

    private View centerPanelOverlay;
    private View topPanelOverlay;
    private View bottomPanelOverlay;
    private View miniplayerPanelOverlay;

    public FNPlayerControlsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The fullscreen button only fires an event; this listener turns it into a state switch
        // that reloads the whole overlay.
        addEventsListener(new IMediaPlayerControllerListener() {
            @Override
            public void onButtonClicked(int playerControllerEventType) {
                // 3: full screen button
                if (MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN == playerControllerEventType) {
                    setTransitionToFullScreen();
                }
            }


        });
    }

    /**
     * If true, when the overlay is initialized for the first time, it will show no volume and hide controls
     */
    public boolean isInitAsMiniPlayer() {
        return initAsMiniPlayer;
    }

    public void setInitAsMiniPlayer(boolean initAsMiniPlayer) {
        this.initAsMiniPlayer = initAsMiniPlayer;
    }

    public void setBindingContextForReceivers(Context context) {
        bindingContextForReceivers = context;
    }

    /**
     * Helper method for entering fullscreen. If current state is INLINE_PLAYER, it will switch to FULLSCREEN_PLAYER.
     * If current state is FULLSCREEN_PLAYER, it will switch to INLINE_PLAYER.
     */
    public void setTransitionToFullScreen() {
        // Depends on the superclass's isFullScreenMode, not on currentControlsState, to decide
        // which way to switch.
        if (isFullScreenMode()) {
            startPlayerOverlayControlsWithState(State.INLINE_PLAYER);
        } else {
            startPlayerOverlayControlsWithState(State.FULLSCREEN_PLAYER);
        }
    }

    /**
     * Sets the caption component in order to access captioning methods
     *
     * @param captionComponent Caption component
     */
    public void setCaptionComponent(CaptionComponent captionComponent) {
        this.captionComponent = captionComponent;
    }

    @Mode
    public int getCurrentControlsMode() {
        return currentControlsMode;
    }

    /**
     * Sets the current overlay mode. Must be set using one of the values defined in FNPlayerControlsOverlay.Mode
     */
    public void setCurrentControlsMode(@Mode int currentControlsMode) {
        this.currentControlsMode = currentControlsMode;
    }

    @State
    public int getCurrentControlsState() {
        return currentControlsState;

    }

    /**
     * Loads the overlay based on provided State. The loading includes the design, icons, functional components (close button, CC etc).
     */
    public void startPlayerOverlayControlsWithState(@State int newOverlayState) {
        // Stored before loading because loadViewBasedOnState, initFullControls and initCloseButton
        // all read it during the load.
        this.currentControlsState = newOverlayState;

        loadViewBasedOnState();
    }

    /**
     * Sets the overlay's state and mode. Overlay state can be INLINE_PLAYER / FULLSCREEN_PLAYER
     * Overlay mode can be INLINE / EMBEDDED / CONTENT_LIST
     */
    public void startControlOverlay(@State int overlayState, @Mode int overlayMode) {
        
        // Mode is set before the state is started because initCloseButton reads it during loading;
        // in the other order the close button would follow the previous mode.
        setCurrentControlsMode(overlayMode);
        startPlayerOverlayControlsWithState(overlayState);

    }


    /**
     * Sets the overlay's share button visibility
     */
    public void displayShareButton(boolean displayButton) {
        displayShareButton = displayButton;

        // Before the first load there is no button yet; the stored flag is applied later by
        // initShareButton.
        if (null == shareButton) return;

        manageShareButtonVisibility();
    }

    private void manageShareButtonVisibility() {
        if (displayShareButton) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    private void loadViewBasedOnState() {
        // Both states inflate the same layout and wire the same buttons; only the inline state
        // applies the mini-player start rules, for example initAsMiniPlayer true gives a muted
        // volume icon and controls hidden at start.
        if (currentControlsState == State.INLINE_PLAYER) {

            initFullControls(R.layout.full_controls);

            initCloseButton();

            initShareButton();

            if (initAsMiniPlayer) {
                showVolumeButtonOn(false);
                setShowControlsAtStart(false);
            } else {
                setShowControlsAtStart(true);
            }
        } else if (currentControlsState == State.FULLSCREEN_PLAYER) {
            initFullControls(R.layout.full_controls);

            initCloseButton();

            initShareButton();
        }

        // After the layout is built, ended playback shows the controls with auto-hide off;
        // otherwise the ad rules decide what is visible.
        if (currentOverlayState.isHasPlaybackEnded()) {
            setPlaybackEndedState();
        } else {
            updateOverlayDuringAds();
        }
    }

    private void initFullControls(int fullControlsViewID) {
        // The layout is replaced first so the findViewById calls and manage calls below find views
        // in the new layout.
        overrideControlsLayout(fullControlsViewID);

        centerPanelOverlay = findViewById(R.id.center_panel);
        topPanelOverlay = findViewById(R.id.top_panel);
        bottomPanelOverlay = findViewById(R.id.bottom_panel);
        miniplayerPanelOverlay = findViewById(R.id.miniplayer_panel);

        enableAutoHide(true);

        manageVolume(R.id.mute_button, IconsProvider.getVolumeOnIcon(), IconsProvider.getVolumeOffIcon());

        manageFullScreen(R.id.androidsdk_fullscreenCtrl, IconsProvider.getFullscreenCollapseIcon(), IconsProvider.getFullscreenExpandIcon());

        manageClosedCaptions(R.id.cc_button, IconsProvider.getCcOnIcon(), IconsProvider.getCcOffIcon());

        int playIcon = IconsProvider.getPlayIcon();
        int pauseIcon = IconsProvider.getPauseIcon();
        int replayIcon = IconsProvider.getReplayIcon();
        int skipFwdIcon = IconsProvider.getSkipFwdIcon();
        int skipFwdInactiveIcon = IconsProvider.getSkipFwdInactiveIcon();
        int skipBwdIcon = IconsProvider.getSkipBwdIcon();

        // Fullscreen swaps the six playback icons for their big variants; the volume, fullscreen
        // and caption icons are the same in both states.
        if (State.FULLSCREEN_PLAYER == currentControlsState) {
            playIcon = IconsProvider.getPlayIconBig();
            pauseIcon = IconsProvider.getPauseIconBig();
            replayIcon = IconsProvider.getReplayIconBig();
            skipFwdIcon = IconsProvider.getSkipFwdIconBig();
            skipFwdInactiveIcon = IconsProvider.getSkipFwdInactiveIconBig();
            skipBwdIcon = IconsProvider.getSkipBwdIconBig();
        }

        manageReplayToPosition(R.id.scrub_back, 10);
        // manageReplayToPosition takes no icon, so the backward skip icon is set on replayToButton
        // separately after it.
        PlayerControlUtils.changeButtonIcon(replayToButton, skipBwdIcon);

        manageSkipToPosition(R.id.scrub_forward, 10, skipFwdIcon, skipFwdInactiveIcon);

        managePlayPause(R.id.androidsdk_playPauseCtrl, playIcon, pauseIcon, replayIcon);

        manageVideoDuration(R.id.video_duration);

        // Set before manageTimeRemaining so the remaining time is shown negative from the start.
        currentOverlayState.setShowNegativeTimeRemaining(true);

        manageTimeRemaining(R.id.time_remaining);
        manageCurrentPosition(R.id.current_position);

        manageScrubbing(R.id.androidsdk_seekbarCtrl, R.id.androidsdk_seekToLiveAction);
    }

    private void initShareButton() {
        shareButton = (ImageButton) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10: share button clicked
                fireEvent(10);
            }
        });

        PlayerControlUtils.changeButtonIcon(shareButton, IconsProvider.getShareIcon());
        // Applies the stored flag to the newly inflated button, covering a displayShareButton call
        // made before this layout existed.
        manageShareButtonVisibility();
    }

    private void initCloseButton() {
        closeButton = (ImageButton) findViewById(R.id.close_player);

        int backIcon = IconsProvider.getCloseIcon();

        // INLINE mode outside fullscreen shows the close icon, CONTENT_LIST shows the back chevron
        // in either state, and every other case hides it, for example EMBEDDED mode or INLINE in
        // fullscreen.
        if (this.currentControlsMode == Mode.INLINE && this.currentControlsState != State.FULLSCREEN_PLAYER) {

            showCloseButton(true);

        } else if (this.currentControlsMode == Mode.CONTENT_LIST) {

            backIcon = IconsProvider.getNavigateBackIcon();
            showCloseButton(true);

        } else {

            showCloseButton(false);
        }

        PlayerControlUtils.changeButtonIcon(closeButton, backIcon);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 9: close button clicked
                fireEvent(9);
            }
        });
    }

    private void showCloseButton(boolean show) {
        if (show) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    @Override
    public boolean onPlayerEvent(int iInEventType) {
        return super.onPlayerEvent(iInEventType);
    }

    @Override
    public boolean onPlayerExtendedEvent(int iInEventType, int iInParam1, int iInParam2) {
        return super.onPlayerExtendedEvent(iInEventType, iInParam1, iInParam2);
    }

    /**
     * Shows the controls and hides captions while an ad is playing
     */
    public void updateOverlayDuringAds() {

        // Requires setCaptionComponent first, because captionComponent is used in both branches'
        // paths without a null check; captions reappear after an ad only when CC is on.
        if (currentOverlayState.isAdPlaying()) {
            manageControlBarVisibility(true);

            captionComponent.setVisibility(View.INVISIBLE);
        } else {
            manageControlBarVisibility(false);

            if(isCCOn()) {
                captionComponent.setVisibility(View.VISIBLE);
            }
        }
    }


    protected void manageControlBarVisibility(boolean shouldControlBeVisible) {

        // With TalkBack on, the controls are always shown, even when asked to hide.
        boolean isTalkbackEnabled = AccessibilityHelper.isTalkBackEnabled(mContext);
        if ((shouldControlBeVisible || isTalkbackEnabled)) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.androidsdk_control_bar_background_color));

            topPanelOverlay.setVisibility(VISIBLE);
            centerPanelOverlay.setVisibility(VISIBLE);
            miniplayerPanelOverlay.setVisibility(VISIBLE);

            // During an ad the bottom panel and the share, CC and skip buttons go INVISIBLE,
            // keeping their space while the top, center and mini-player panels stay visible.
            if (currentOverlayState.isAdPlaying()) {

                bottomPanelOverlay.setVisibility(INVISIBLE);

                shareButton.setVisibility(INVISIBLE);
                CCButton.setVisibility(INVISIBLE);
                skipToButton.setVisibility(INVISIBLE);
                replayToButton.setVisibility(INVISIBLE);
            } else {
                bottomPanelOverlay.setVisibility(VISIBLE);

                // The share button is shown only if requested; when not requested this branch
                // leaves its current visibility as it is.
                if (displayShareButton) {
                    shareButton.setVisibility(VISIBLE);
                }

                setCCButtonVisibility();

                skipToButton.setVisibility(VISIBLE);
                replayToButton.setVisibility(VISIBLE);
            }

            // Each time the controls are shown the auto-hide countdown restarts.
            startAutoHideCountDown();

        } else {
            setBackgroundColor(0);

            topPanelOverlay.setVisibility(INVISIBLE);
            centerPanelOverlay.setVisibility(INVISIBLE);
            bottomPanelOverlay.setVisibility(INVISIBLE);

            // When hiding, the mini-player panel stays visible in INLINE or EMBEDDED mode outside
            // fullscreen; it is hidden only in fullscreen or CONTENT_LIST mode.
            if (getCurrentControlsState() == State.FULLSCREEN_PLAYER || getCurrentControlsMode() == Mode.CONTENT_LIST) {
                miniplayerPanelOverlay.setVisibility(INVISIBLE);
            }
        }

    }

    private void setCCButtonVisibility() {
        int visibility;
        // GONE rather than INVISIBLE, so the CC button takes no space when there are no captions.
        if (CaptionComponent.hasCaptions()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        CCButton.setVisibility(visibility);
    }

    protected void validateCaptionsAvailable() {
         // Only updated while the bottom panel is visible, so captions found while the controls
         // are hidden do not reveal the button; setCCButtonVisibility runs again the next time the
         // controls show.
         if (bottomPanelOverlay.getVisibility() == VISIBLE) {
            setCCButtonVisibility();
         }
    }

    protected void manageTouchEvents(int action) {
        // A touch-down toggles the controls based on the center panel, which is visible exactly
        // when the controls are shown; other touch actions are ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            if (centerPanelOverlay.getVisibility() == VISIBLE) {
                manageControlBarVisibility(false);
            } else {
                manageControlBarVisibility(true);
            }

            initAsMiniPlayer = false;
        }

    }

    @Override
    protected void setPlaybackEndedState() {
        super.setPlaybackEndedState();

        // Auto-hide is turned off so the controls stay on screen after playback ends.
        enableAutoHide(false);

        manageControlBarVisibility(true);
    }

    @Override
    protected void setPlaybackStartedState() {
        super.setPlaybackStartedState();

        // Auto-hide is turned back on when playback starts again after the ended state.
        enableAutoHide(true);

        manageControlBarVisibility(false);
    }

    @Override
    protected void registerVolumeReceiver(Context context) {
        // The context argument is ignored; register and unregister both use
        // bindingContextForReceivers, so the same context registers and releases the receiver.
        super.registerVolumeReceiver(bindingContextForReceivers);
    }

    @Override
    protected void unregisterVolumeReceiver(Context context) {
        super.unregisterVolumeReceiver(bindingContextForReceivers);
    }

    /**
     * Source-retention int constants, so the annotation is checked only by tools and any int can
     * still be passed at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int INLINE = 1;
        int EMBEDDED = 2;
        int CONTENT_LIST = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        /**
         * Normal overlay player state
         */
        int INLINE_PLAYER = 1;
        /**
         * Fullscreen overlay player state
         */
        int FULLSCREEN_PLAYER = 2;
    }

}
