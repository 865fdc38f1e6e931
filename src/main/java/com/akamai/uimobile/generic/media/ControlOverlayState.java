/*
 * Holds the mutable state of a media player's control overlay: playback flags, caption and volume
 * state, ad status, live and DVR position, skip and replay step sizes, and auto-hide timing. It is
 * a plain holder with no checks across fields. Two setters do more than store: enableAutoHide asks
 * AccessibilityHelper first, and setAutoHideDuration converts seconds to the milliseconds that
 * getAutoHideDuration returns.
 */
package com.akamai.uimobile.generic.media;

import android.content.Context;

public class ControlOverlayState {
    public static final int UPDATE_TIME_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The auto-hide default is in milliseconds while the skip and replay default is in seconds, so
     * keep units straight when changing either.
     */
    public static final int AUTO_HIDE_DEFAULT_DURATION_IN_MILLISECONDS = 4000;
    public static final int DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS = 15;

    private boolean isOverlayReady = false;
    private boolean isAutoHideEnabled = true;
    private boolean isFullScreen = false;
    private boolean isPaused = false;
    private boolean isCCOn = false;
    private boolean isVolumeOn = true;
    private boolean isAdPlaying = false;
    private boolean disableAdBreakBehavior = false;
    private boolean showNegativeTimeRemaining = false;
    private boolean isLive = false;
    private boolean hasPlaybackEnded = false;
    private boolean hasCCButtonBeenPressed = false;
    /**
     * Both step sizes start at 15 seconds and are stored as given, with no range check.
     */
    private int skipToInSeconds = DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS;
    private int replaytToInSeconds = DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS;
    private int currentDVRPosition;
    /**
     * Always held in milliseconds, because the setter scales its seconds argument.
     */
    private int autoHideDuration = AUTO_HIDE_DEFAULT_DURATION_IN_MILLISECONDS;
    /**
     * Starts at -1 until a level is stored with setPreviousVolumeLevel.
     */
    private int previousVolumeLevel = -1;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, 0 until setLastTimeUpdateRequested is
     * first called.
     */
    private long lastTimeUpdateRequested = 0;

    public void setOverlayReady(boolean overlayReady) {
        this.isOverlayReady = overlayReady;
    }

    public boolean isHasPlaybackEnded() {
        return hasPlaybackEnded;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setHasPlaybackEnded(boolean hasPlaybackEnded) {
        this.hasPlaybackEnded = hasPlaybackEnded;
    }

    public boolean isCCOn() {
        return isCCOn;
    }

    public void setCCOn(boolean CCOn) {
        // Caption state is separate from hasCCButtonBeenPressed; setting one never changes the
        // other.
        isCCOn = CCOn;
    }

    public boolean isAutoHideEnabled() {
        return isAutoHideEnabled;
    }

    /**
     * With a screen reader active the requested value is ignored and auto-hide stays off, so the
     * controls stay reachable.
     */
    public void enableAutoHide(Context context, boolean autoHideEnabled) {
        // The TalkBack check comes first and overrides the argument; it returns false whenever
        // AccessibilityHelper is disabled, and the argument is then used as given.
        if (AccessibilityHelper.isTalkBackEnabled(context)) {
            this.isAutoHideEnabled = false;
        } else {
            this.isAutoHideEnabled = autoHideEnabled;
        }
    }

    public int getSkipToInSeconds() {
        return skipToInSeconds;
    }

    public void setSkipToInSeconds(int skipToInSeconds) {
        this.skipToInSeconds = skipToInSeconds;
    }

    public int getReplaytToInSeconds() {
        return replaytToInSeconds;
    }

    public void setReplaytToInSeconds(int replaytToInSeconds) {
        this.replaytToInSeconds = replaytToInSeconds;
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }

    public int getPreviousVolumeLevel() {
        return previousVolumeLevel;
    }

    public void setPreviousVolumeLevel(int previousVolumeLevel) {
        this.previousVolumeLevel = previousVolumeLevel;
    }

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        isVolumeOn = volumeOn;
    }

    public int getAutoHideDuration() {
        return autoHideDuration;
    }

    public void setAutoHideDuration(int autoHideDurationInSeconds) {
        // Takes seconds and stores milliseconds, e.g. 5 becomes 5000; arguments above
        // Integer.MAX_VALUE / 1000 (2147483 seconds) overflow the int.
        this.autoHideDuration = autoHideDurationInSeconds * 1000;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isDisableAdBreakBehavior() {
        return disableAdBreakBehavior;
    }

    public void setDisableAdBreakBehavior(boolean disableAdBreakBehavior) {
        this.disableAdBreakBehavior = disableAdBreakBehavior;
    }

    public boolean isHasCCButtonBeenPressed() {
        return hasCCButtonBeenPressed;
    }

    public void setHasCCButtonBeenPressed(boolean hasCCButtonBeenPressed) {
        this.hasCCButtonBeenPressed = hasCCButtonBeenPressed;
    }

    public int getCurrentDVRPosition() {
        return currentDVRPosition;
    }

    public void setCurrentDVRPosition(int currentDVRPosition) {
        this.currentDVRPosition = currentDVRPosition;
    }

    public boolean isShowNegativeTimeRemaining() {
        return showNegativeTimeRemaining;
    }

    public void setShowNegativeTimeRemaining(boolean showNegativeTimeRemaining) {
        this.showNegativeTimeRemaining = showNegativeTimeRemaining;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public long getLastTimeUpdateRequested() {
        return lastTimeUpdateRequested;
    }

    public void setLastTimeUpdateRequested() {
        // Takes no argument and records the current wall-clock time, so elapsed time is measured
        // against System.currentTimeMillis rather than a monotonic clock.
        lastTimeUpdateRequested = System.currentTimeMillis();
    }
}
