package com.akamai.uimobile.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.cast.ICastEventsListener;
import com.akamai.config.Config;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.plugins.VideoBasedPlugin;
import com.akamai.ui.UserInterfacePlugin;
import com.akamai.uimobile.R;
import com.akamai.uimobile.dialogs.QualityPickerDialog;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.util.ArrayList;

/**
 * The media player controller class.
 *
 */
public class MediaPlayerController extends FrameLayout implements UserInterfacePlugin,
        ICastEventsListener, SeekBar.OnSeekBarChangeListener, IPlayerEventsListener, View.OnTouchListener {
    /** Log tag. */
    private static final String LOG_TAG = "MediaPlayerController";
    /** Static version ID. */
    public static final String VERSION = "6.111.e8";

    /** Int values per display mode*/
    public static final int UI_MODE_FULLSCREEN = 0;
    public static final int UI_MODE_NON_FULLSCREEN = 1;

    /** Commands to send to handler */
    private static final int COMMAND_HIDE_CONTROLBAR     = 101;

    /** List of media player controller listeners */
    private ArrayList<IMediaPlayerControllerListener> mListeners = new ArrayList<IMediaPlayerControllerListener>();

    /** Context where the player controller belongs to */
    private Context mContext;

    /**
     * Gets the view context.
     *
     * @return the context
     */
    public Context getViewContext() {
		return this.mContext;
	}
    
    /**
     * -1 means no duration has been seen yet, so the first progress tick always counts as a
     * change.
     */
    private int currentDuration = -1;

    private ImageButton mFullScreenBtn = null;
    private ImageButton mShareBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private ImageButton settingsButton = null;
    private View chromecastButton = null;
    private TextView liveAction = null;
    private TextView CCAction = null;

    /** Reference to the Video player container */
    private VideoPlayerContainer mVideoContainer = null;
    /** Reference to video class. */
    private VideoPlayerView mVideoView = null;

    /** Media player seekbar. */
    private SeekBar mSeekbar = null;
    /** Seekbar text for displaying the current position of the seek bar handle. */
    private TextView mSeekbarPosText = null;
    /** Timestamp of last attempt to change video position. */
    private long mLastChangePosRequest = 0;
    /** Timeout after which the controller's progress bar position can be updated with the video position. */
    private final int TIME_TO_CHANGE = 2000;

    /** True if controller is to be used with a live stream. */
    private Boolean mLive = false;
    /** Reference to video ads plugin. */
    private VideoBasedPlugin mAdsPlugin = null;
    /** True when the control bar has been explicitly hidden. */
    private Boolean mHideControlBar = false;
    /** Current fullscreen state. */
    private Boolean mFullScreen = false;
    /** Last known playback position. */
    private int mCurrentPosition = 0;
    /** True in case the playback is paused. */
    private boolean isPaused = false;
    private boolean captionsOn = true;
    private Handler autoHideHandler;
    private Runnable autoHideRunnable;
    private QualityPickerDialog qualityPickerDialog;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Utils.checkModuleVersion(LOG_TAG, VERSION);
    }

	/** Constructor. */
    public MediaPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);

        Utils.checkModuleVersion(LOG_TAG, VERSION);

        mContext = context;

        // Hidden initially.
        this.setVisibility(View.INVISIBLE);
        this.setBackgroundColor(this.getResources().getColor(R.color.androidsdk_control_bar_background_color));

        LayoutInflater.from(context).inflate(R.layout.androidsdk_mediaplayercontroller, this, true);

        qualityPickerDialog=new QualityPickerDialog(context);
        
        this.mSeekbar = (SeekBar)this.findViewById(R.id.androidsdk_seekbarCtrl);
        this.mSeekbarPosText = (TextView)this.findViewById(R.id.androidsdk_seekbarTextCtrl);

        // Seeking stays disabled until a duration is known from updateControlsState or setMax.
        this.mSeekbar.setEnabled(false);
        this.mSeekbar.setOnSeekBarChangeListener(this);
        this.mSeekbar.setThumbOffset(20);

        this.mPlayPauseBtn = (ImageButton)this.findViewById(R.id.androidsdk_playPauseCtrl);
        this.settingsButton = (ImageButton)this.findViewById(R.id.androidsdk_settings);

        // The settings button starts hidden and appears only through showSettingsButton(true).
        this.showSettingsButton(false);

        settingsButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The same button opens and closes the quality picker.
                if(qualityPickerDialog.isShowing()) {
                    qualityPickerDialog.hide();
                } else {
                    qualityPickerDialog.show();
                }
            }
        });
        liveAction = (TextView)this.findViewById(R.id.androidsdk_seekToLiveAction);
        liveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumping to live is ignored while the stream duration is 0 or less. It throws if
                // no video view has been set.
                if(mVideoView.getStreamDuration() > 0)
                    calltoLivePoint();
            }
        });
        CCAction = (TextView) this.findViewById(R.id.androidSdkCCAction);
        CCAction.setOnClickListener(onCCButtonClick());

        this.mPlayPauseBtn.setOnClickListener(new OnClickListener() {
        	
            public void onClick(View v) {

                // While the ads plugin is active, the button only toggles ad playback. The icon
                // follows the plugin's state after the toggle, and main content is left alone.
                if(mAdsPlugin != null && mAdsPlugin.isPluginActive()) {
                    // Ads Playback is active.
                    // First update ad view.
                    if(mAdsPlugin.isPluginPlaying()) {
                        // pause
                        mAdsPlugin.pausePluginContent();
                    } else {
                        // resume
                        mAdsPlugin.resumePluginContent();
                    }
                    setStatus(mAdsPlugin.isPluginPlaying());
                    return;
                }
                
                if(mVideoView == null) {
                    return;
                }
                
                // Ignore state change button if error is encountered.
                if(mVideoView.isPlaybackProcessInterrupted() == true) {
                    return;
                }

                // Once playback has ended and a non-empty stream URL exists, play reloads the
                // stream from position 0 instead of resuming.
                if(mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0) {
                    // Stream ended, restart at 0 position.
                    mSeekbar.setProgress(0);
                    mCurrentPosition = 0;
                    mVideoContainer.prepareResource(mVideoView.getStreamUrl());
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
                } else if(isPaused) {
                    mVideoView.resume();
                    isPaused = false;
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
                } else {
                    mCurrentPosition = mVideoView.getCurrentStreamPosition();
                    mVideoView.pause();
                    isPaused = true;
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PAUSE);
                }
                // The icon follows the view's own paused state rather than isPaused, so it matches
                // what the player actually did.
                setStatus(!mVideoView.isPaused());
            }
        });

        // The fullscreen button listener.
        this.mFullScreenBtn = (ImageButton)this.findViewById(R.id.androidsdk_fullscreenCtrl);
        this.mFullScreenBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {                
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN);
            }
        });
        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires 5000 ms after the last touch or playing event and hides a visible bar; a
                // hidden bar stays hidden.
                if(MediaPlayerController.this.getVisibility() == VISIBLE) {
                    manageControlBarVisibility(false);
                }
            }
        };
        autoHideHandler = new Handler();
    }

    private void fadeTransition(boolean fadingIn) {
    }

    /**
     * Sets the current fullscreen display mode.
     * Two supported modes UI_MODE_FULLSCREEN and UI_MODE_NON_FULLSCREEN
     *
     * @param iMode the mode
     */
    public void setCurrentFullScreenMode(int iMode) {
        if(iMode == MediaPlayerController.UI_MODE_NON_FULLSCREEN) {
            mFullScreen = false;
            mFullScreenBtn.setImageResource(R.drawable.androidsdk_fullscreen_btn);            
        } else {
            mFullScreen = true;
            mFullScreenBtn.setImageResource(R.drawable.androidsdk_non_fullscreen_btn);
        }
    }
    
    /**
     * Checks if is fullScreen is true.
     *
     * @return true, if is fullScreen
     */
    public boolean isFullScreenMode() {
    	return this.mFullScreen;
    }

    /**
     * Sets the events listener.
     *
     * @param listener the new events listener add to the listeners list
     */
    public void setEventsListener(IMediaPlayerControllerListener listener) {
        // Listeners are only appended, never removed. Adding the same one twice delivers each
        // event to it twice.
        mListeners.add(listener);
    }

    /**
     * Send event notification to all UI listeners.
     *
     * @param btn the button
     */
    private void fireEvent(int btn) {
        // Listeners are notified in the order they were added, on the calling thread.
        for(int i=0; i<mListeners.size(); i++) {
            mListeners.get(i).onButtonClicked(btn);
        }
    }

    /** Handle UI events and update the UI. */
    public Handler mUIEventsHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so every view change below happens on the UI thread even when
        // the player event came from another thread.
        public void handleMessage(Message msg) {
            int progress = 0;

            switch(msg.what) {

                case PLAYER_EVENT_TYPE_LOAD_REQUESTED:
                    Log.d("UI", "LOAD REQUESTED EVENT");
                    mSeekbar.setEnabled(false);
                    Log.d("UI","LOAD REQUESTED=false");
                    mPlayPauseBtn.setEnabled(true);
                    setStatus(true);
                    break;

                case PLAYER_EVENT_TYPE_RESUME_REQUESTED:
                    isPaused = false;
                    setStatus(true);
                    break;

                case PLAYER_EVENT_TYPE_STARTED:
                    startAutoHideCountDown();
                    mSeekbar.setVisibility(VISIBLE);
                    mPlayPauseBtn.setEnabled(true);
                    Log.d("UI","PLAYING=true");
                    Log.e("TEST",mVideoView.getCurrentBitrate()+" current bitrate");
                    setStatus(true);
                    // Resetting to -1 makes the next progress tick see a duration change and
                    // rebuild the seekbar and quality levels for the new stream.
                    currentDuration = -1;
                    if(Config.getConfig()._autoHideControlBar == true && Config.getConfig()._controlBarShowTime > 0) {
                        // _controlBarShowTime is in seconds. For example, 3 schedules the hide
                        // after 3000 ms, and a value of 0 or less disables auto-hide.
                        mUIEventsHandler.removeMessages(COMMAND_HIDE_CONTROLBAR);
                        mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, Config.getConfig()._controlBarShowTime*1000);
                    }
                    break;

                case PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
                    Log.d("UI","PAUSE=true");
                    isPaused = true;
                    setStatus(false);
                    break;

                // The last position is kept only when it is non-zero and within the timeline
                // duration. A value of 0 or beyond the end leaves mCurrentPosition unchanged.
                case PLAYER_EVENT_TYPE_POSITION_UPDATE: {
                    progress = mVideoView.getCurrentTimelinePosition();
                    // Only remember positions that lie within the timeline.
                    if(progress != 0 && progress <= mVideoView.getTimelineDuration())
                        mCurrentPosition = progress;

                    //Check for duration change
                    updateControls();
                    // Just update the text if we are live.
                    if(mLive) {
                        mSeekbarPosText.setText(getStringFromSeconds(progress));
                        return;
                    }

                    // Check if a seek operation is ended (we updated the position for more
                    // than 2 seconds after performing seek action).
                    long time = System.currentTimeMillis() - mLastChangePosRequest;
                    // A seek is treated as finished 2000 ms after the user lets go of the thumb.
                    // Until then, and while the thumb is pressed, playback progress does not move
                    // the handle back over the user's choice.
                    if(!isTouching() && (time > TIME_TO_CHANGE)) {
                        // Update seekbar handle position if we are not executing a seek action right now.
                        if((progress <= mSeekbar.getMax()) && progress != 0 && !mVideoView.isLive()) {
                            mSeekbar.setProgress(progress);
                            mSeekbarPosText.setText(getStringFromSeconds(progress));
                        }
                    }
                    break;
                }

                case PLAYER_EVENT_TYPE_FINISHED:
                    Log.d("UI","FINISHED=false");
                    setStatus(false);
                    break;

                case COMMAND_HIDE_CONTROLBAR:
                    if(Config.getConfig()._autoHideControlBar == true && Config.getConfig()._controlBarShowTime > 0) {
                        // While the seekbar is pressed, the hide is postponed by another full show
                        // time instead of being dropped.
                        if(isTouching()) {
                            mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, Config.getConfig()._controlBarShowTime*1000);
                        }
                        else {
                            manageControlBarVisibility(false);
                        }
                    }
                    
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the new duration as a side effect, so a second call with an unchanged duration
     * returns false.
     */
    private boolean hasDurationChanged(){
        int newDuration = mVideoView.getTimelineDuration();
        if (currentDuration != newDuration) {
            currentDuration = newDuration;
            return true;
        }
        return false;
    }

    private void updateControls() {
        if(hasDurationChanged())
        {
            updateControlsState();
            updateQualityLevels();
        }
    }

    private void updateControlsState() {
        boolean isLive = mVideoView.isLive();
        if(isLive){
            liveAction.setVisibility(View.VISIBLE);
            // In live mode the seekbar becomes a fixed 0..100 scale with the handle pinned at the
            // end and user dragging disabled.
            mSeekbar.setMax(100);
            mSeekbar.setProgress(100);
            mSeekbar.setEnabled(false);

            this.calltoLivePoint();
        } else {
            int videoPosition = mVideoView.getCurrentTimelinePosition();
            int duration = mVideoView.getTimelineDuration();
            // A position below 0 or past the duration is shown as 0, so the handle never sits
            // outside the seekbar range.
            int realPosition = (videoPosition < 0 || videoPosition > duration) ? 0 : videoPosition;

            liveAction.setVisibility(View.GONE);
            mSeekbar.setMax(duration);
            mSeekbar.setProgress(realPosition);
            mSeekbarPosText.setText(getStringFromSeconds(realPosition));
            mSeekbar.setEnabled(true);
        }
    }

    private void updateQualityLevels() {
        // The picker always gets the current view. Quality levels are passed only for streams that
        // are not audio-only, so audio streams keep the previous list.
        qualityPickerDialog.setVideoPlayerView(mVideoView);
        if(mVideoView.isAudioOnly() == false)
            qualityPickerDialog.setQualityLevels(mVideoView.getQualityLevels());
    }

    private void calltoLivePoint() {
        // White marks the live point as active. Grey marks any earlier position.
        liveAction.setTextColor(Color.WHITE);
        mVideoView.seekToLive();
        mSeekbar.setProgress(mVideoView.getStreamDuration());
        mSeekbarPosText.setText(getStringFromSeconds(mVideoView.getStreamDuration()));
    }

    private void startAutoHideCountDown() {
        // Removing the pending callback first keeps at most one countdown queued, so each touch
        // restarts the 5 second window.
        autoHideHandler.removeCallbacks(autoHideRunnable);
        autoHideHandler.postDelayed(autoHideRunnable, 5000);
    }

    private void manageTouchEvents(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(this.getVisibility() == VISIBLE) {
                manageControlBarVisibility(false);
            } else {
                manageControlBarVisibility(true);
            }
        }
    }

    public void showControlBar(boolean show) {
        mHideControlBar = !show;

        manageControlBarVisibility(show);
    }

    private void manageControlBarVisibility(boolean show) {
        if(show) {
            // An explicit hide through showControlBar(false) overrides every automatic or
            // touch-driven show until showControlBar(true) is called.
            if(mHideControlBar) {
                return;
            }

            this.setVisibility(VISIBLE);

            // Each show replaces the pending delayed hide, so the bar stays for the full
            // configured time.
            if(Config.getConfig()._autoHideControlBar == true && Config.getConfig()._controlBarShowTime > 0) {
                this.mUIEventsHandler.removeMessages(COMMAND_HIDE_CONTROLBAR);
                this.mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, Config.getConfig()._controlBarShowTime*1000);
            }

        } else {
            this.setVisibility(INVISIBLE);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if(mVideoView == null) {
            return;
        }
        // Recorded before any branch so progress updates are held back for TIME_TO_CHANGE even
        // when no seek is issued.
        mLastChangePosRequest = System.currentTimeMillis();
        int newPosition = seekBar.getProgress();

        if(mVideoView.isLive()) {
            if(mVideoView.getStreamDuration() == 0) {
                // When the live stream reports a duration of 0, the bar is a 0..100 percentage of
                // the DVR window. For example, 50 with a 600 second window seeks to 300. The
                // integer product can overflow for very long windows.
                newPosition = (newPosition*(int)mVideoView.getDVRLength())/100;
            } else {
                // The live label is white only when the handle is exactly at the stream duration,
                // and grey for any earlier point.
                if(newPosition == mVideoView.getStreamDuration()) {
                    liveAction.setTextColor(Color.WHITE);
                } else {
                    liveAction.setTextColor(Color.GRAY);
                }
            }
        }

        // A finished stream is reloaded instead of sought, so the chosen position is not applied
        // on that path.
        if(mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0) {
            mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        } else {
            mVideoView.seek(newPosition);
        }

        if(!mLive) {
            mSeekbarPosText.setText(getStringFromSeconds(newPosition));
        }

        // Fire seek event
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SEEK);
    }

    /**
     * Use it for disabling the seekbar.
     *
     * @param mode if true the seekbar will be disabled
     */
    public void disableSeekBar(boolean mode) {
        if(mSeekbar!=null)
            mSeekbar.setEnabled(!mode);
    }
    /**
     * After this call the fullscreen button will be hidden.
     */
    public void hideFullscreenButton() {
        if(mFullScreenBtn != null)
            mFullScreenBtn.setVisibility(GONE);
    }

    /**
     * After this call the fullscreen button will be visible.
     */
    public void showFullscreenButton() {
        if(mFullScreenBtn != null)
            mFullScreenBtn.setVisibility(VISIBLE);
    }

    private OnClickListener onCCButtonClick() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners get the new state before the label colour is changed.
                if(captionsOn) {
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_OFF);
                    setupNoCaptions();
                } else {
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_ON);
                    setupWithCaptions();
                }
            }
        };
    }

    private void setupWithCaptions() {
        captionsOn = true;
        CCAction.setTextColor(Color.WHITE);
    }

    private void setupNoCaptions() {
        captionsOn = false;
        CCAction.setTextColor(Color.GRAY);
    }

    /**
     * After this call the cc button will be visible and enabled, meaning the captions
     * will be rendered by default upon the selected one(s).
     */
    public void showCCButtonWithCaptionsEnabled() {
        if(CCAction!=null) {
            setupWithCaptions();
            CCAction.setVisibility(VISIBLE);
        }
    }

    /**
     * After this call the cc button will be visible and disabled, meaning the captions
     * will not be rendered by default upon the selected one(s).
     */
    public void showCCButtonWithCaptionsDisabled() {
        if(CCAction!=null) {
            setupNoCaptions();
            CCAction.setVisibility(VISIBLE);
        }
    }

    /**
     * After this call the cc button will be hidden.
     */
    public void hideCCButton() {
        if(CCAction!=null)
            CCAction.setVisibility(GONE);
    }

    /**
     * Disable fullscreen button.
     */
    public void disableFullscreenButton() {
        if(mFullScreenBtn!=null)
            mFullScreenBtn.setEnabled(false);
    }

    /**
     * Enable fullscreen button.
     */
    public void enableFullscreenButton() {
        if(mFullScreenBtn!=null)
            mFullScreenBtn.setEnabled(true);
    }

    /**
     * Use it for disabling both fullscree and playback button.
     *
     * @param mode if true the buttons will be disabled
     */
    public void disableControlBarButtons(boolean mode) {
        if(mFullScreenBtn!=null)
            mFullScreenBtn.setEnabled(!mode);
        if(mPlayPauseBtn!=null)
            mPlayPauseBtn.setEnabled(!mode);
    }

    /**
     * Sets the seekbar maximum; a value of 0 switches the controller to live mode.
     *
     */
    public void setMax(int max) {
        // A maximum of 0 means live content. The bar switches to a fixed 0..100 scale with
        // dragging disabled, and progress calls then update only the text.
        if(max == 0) {
            mLive = true;
            mSeekbar.setMax(100);
            mSeekbar.setProgress(100);
            mSeekbar.setEnabled(false);
        } else {
            mLive = false;
            mSeekbar.setMax(max);
            mSeekbar.setProgress(0);
            mSeekbar.setEnabled(true);
        }
    }
    
    /**
     * Gets the absolute screen position of the share control.
     * @return The position of the control, or null when the bar has no share control.
     */
    public Point getShareControlPos() {
    	if(mShareBtn == null) {
    		return null;
    	}
    	int[] iconPosition = new int[2];
    	mShareBtn.getLocationOnScreen(iconPosition);
    	return new Point(iconPosition[0], iconPosition[1]);
    }

    /**
     * Sets the progress unit.
     *
     * @param progress the new progress unit
     */
    public void setProgress(int progress) {
        if(mLive) {
            mSeekbarPosText.setText(getStringFromSeconds(progress));
            return;
        }
        // Check if a seek operation is ended (we updated the position for more
        // than 2 seconds after performing seek action).
        long time = System.currentTimeMillis() - this.mLastChangePosRequest;
        // Same hold-off as the progress event: while the thumb is pressed, or within 2000 ms of a
        // seek, the handle is left where the user put it.
        if(!isTouching() && (time > TIME_TO_CHANGE)) {
            // Update seekbar handle position if we are not executing a seek action right now.
            if(progress <= mSeekbar.getMax()) {
                mSeekbar.setProgress(progress);
                mSeekbarPosText.setText(getStringFromSeconds(progress));
            }
        }
    }

    /**
     * Checks if is touching over the seekbar.
     *
     * @return true, if is touching
     */
    public Boolean isTouching() {
    	// Pressed state of the seekbar stands for the user dragging the thumb.
    	return mSeekbar.isPressed(); 
    }

    /**
     * Gets the string from seconds.
     *
     * @param time the time
     * @return the string from seconds
     */
    private static String getStringFromSeconds(int time) {
        // Formats whole seconds, showing hours only when non-zero. For example, 75 gives 01:15 and
        // 3725 gives 01:02:05. Negative input yields negative fields.
        int hours = 0;
        int seconds = 0;
        int minutes = 0;
        final int MINUTES_IN_AN_HOUR = 60;
        final int SECONDS_IN_A_MINUTE = 60;

        minutes = time / SECONDS_IN_A_MINUTE;
        seconds = time - minutes * SECONDS_IN_A_MINUTE;

        hours = minutes / MINUTES_IN_AN_HOUR;
        minutes -= hours * MINUTES_IN_AN_HOUR;

        if(hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Set the status of the status bar (play or pause).
     *
     * @param playing true to show the pause icon, false to show the play icon
     */
    public void setStatus(Boolean playing) {

        // Passing null for playing throws when it is unboxed.
        if(playing) {
            mPlayPauseBtn.setImageResource(R.drawable.androidsdk_playpausectrl_pause);
        }
        else {
            mPlayPauseBtn.setImageResource(R.drawable.androidsdk_playpausectrl_play);
        }

    }

    /**
     * Sets the video player container view.
     *
     * @param videoContainer the new video player container view
     */
    public void setVideoPlayerContainer(VideoPlayerContainer videoContainer) {
    	this.setVideoPlayerView(videoContainer);
    }

    /**
     * Sets the chromecast button from parent application.
     *
     */
    public void setChromecastButton(View button) {
    	chromecastButton = button;
    }

    /**
     * Set the visibility playback controls.
     *
     */
    public void setControlsVisibility(int visibility) { //VISIBE || GONE || INVISIBLE
        // Only VISIBLE shows the bar. GONE and INVISIBLE both go through the same hide path, which
        // leaves the view INVISIBLE.
        boolean value = visibility == View.VISIBLE ? true : false;
        manageControlBarVisibility(value);
    }


    @Override
    public void onCastAppInit() {
        LogManager.log(LOG_TAG, "onCastAppConnected");
        // On cast start the bar is forced visible. The seekbar and fullscreen button are hidden,
        // and the play icon is shown.
        manageControlBarVisibility(true);
        mSeekbar.setVisibility(View.INVISIBLE);
        this.mFullScreenBtn.setVisibility(View.INVISIBLE);
        this.setStatus(false);
        mPlayPauseBtn.setVisibility(View.VISIBLE);
        if(this.chromecastButton != null) {
        	this.chromecastButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCastAppConnected() {
        LogManager.log(LOG_TAG, "onCastAppConnected");
    }

    @Override
    public void onCastAppDisconnected() {
        LogManager.log(LOG_TAG, "onCastAppDisconnected");
    }

    public void setPlayButtonClickListener(OnClickListener listener) {
        if(mPlayPauseBtn == null) {
            return;
        }

        // Replaces the built-in play/pause handling, including ad toggling and restart after the
        // end.
        mPlayPauseBtn.setOnClickListener(listener);
    }

	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public ICastEventsListener getCastEventsListener() {
		return this;
	}

	@Deprecated
	@Override
	public void setVideoPlayerView(VideoPlayerContainer videoContainer) {
		// Passing null clears the container but keeps the previous video view and its listener
		// registration.
		this.mVideoContainer = videoContainer;
		if(this.mVideoContainer == null) {
            return;
        }

        this.mVideoView = mVideoContainer.getVideoPlayer();
        // Registers this controller for player events and claims the video view's touch listener,
        // replacing any touch listener already set on it.
        this.mVideoView.addEventsListener(this);
        
        this.mVideoView.setOnTouchListener(this);
        
        // Without a loaded config the bar is always shown. With one, controlsMode "none" hides it
        // and fullScreen decides the fullscreen button.
        if(Config.getConfig().configLoaded) {
            if("none".equals(Config.getConfig().controlsMode)) {
                this.setVisibility(View.INVISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);
            }

            if(Config.getConfig().fullScreen)
                this.showFullscreenButton();
            else
                this.hideFullscreenButton();
        }
        else
            this.setVisibility(View.VISIBLE);
	}

	@Override
	public void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin) {
		this.mAdsPlugin = adsPlugin;
	}

	@Override
	public boolean onPlayerEvent(int iInEventType) {
		// Call message handler for UI updates.
		mUIEventsHandler.sendEmptyMessage(iInEventType);
		return true;
	}

	@Override
	public boolean onPlayerExtendedEvent(int iInEventType, int arg1, int arg2) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a press on the video view toggles the bar. Any touch event restarts the countdown,
		// and returning false lets the view keep handling the touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v == mVideoView) {
				manageTouchEvents(event);
			}
		}
		startAutoHideCountDown();
		return false;
	}
	
	public void showQualityPicker(boolean show) {
		if(qualityPickerDialog != null) {
			if(show) {
				qualityPickerDialog.show();
			} else {
				qualityPickerDialog.hide();
			}
		}
	}
	
	public boolean isQualityPickerShowing() {
		if(qualityPickerDialog != null) {
			return qualityPickerDialog.isShowing();
		}
		return false;
	}

    /**
     * Control the visibility of the settings button.
     * @param value true to make the button visible, false to hide it
     */
    public void showSettingsButton(boolean value) {
        if(value)
            settingsButton.setVisibility(View.VISIBLE);
        else
            settingsButton.setVisibility(View.GONE);
    }

    /**
     * Set current selected quality level
     * @param index level index
     */
    public void setQualityLevel(int index) {
        if(qualityPickerDialog == null) return;
        qualityPickerDialog.setCheckedItem(index);
    }
}
