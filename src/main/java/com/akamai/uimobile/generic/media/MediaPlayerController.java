/*
 * An Android control bar that overlays a video player with play/pause, a seek bar with an
 * elapsed-time label, a fullscreen button, a jump-to-live label and a captions toggle.
 * setVideoPlayerView wires it in by registering the controller as the player's events and touch
 * listener. onPlayerEvent then forwards each player event type as a message to mUIEventsHandler,
 * which updates icons and the seek bar. Clicks go out to registered listeners through fireEvent as
 * event codes, and play/pause acts on the ads plugin instead of the video while that plugin is
 * active. Two timers hide the bar: a fixed 5000 ms runnable and a config-driven
 * COMMAND_HIDE_CONTROLBAR message.
 */
package com.akamai.uimobile.generic.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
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

import com.akamai.config.Config;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.plugins.VideoBasedPlugin;
import com.akamai.uimobile.R;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;

import java.util.ArrayList;

/**
 * Media Player controller
 * Contains all the necessary logic for controlling a video, playing state and updating of progress bar and state
 */
public class MediaPlayerController extends FrameLayout implements SeekBar.OnSeekBarChangeListener, IPlayerEventsListener, View.OnTouchListener {
    /**
     * setCurrentFullScreenMode treats only UI_MODE_NON_FULLSCREEN as windowed; any other int,
     * including UI_MODE_FULLSCREEN, switches fullscreen on.
     */
    public static final int UI_MODE_FULLSCREEN = 0;
    public static final int UI_MODE_NON_FULLSCREEN = 1;

    /**
     * Every fired event reaches each listener in the order added; setEventsListener does not
     * filter duplicates, so a listener added twice is called twice per event.
     */
    private ArrayList<IMediaPlayerControllerListener> mListeners = new ArrayList<IMediaPlayerControllerListener>();
    /**
     * Shares the message-code space of mUIEventsHandler with the player event types and is handled
     * in the same switch.
     */
    private static final int COMMAND_HIDE_CONTROLBAR = 101;

    private Context mContext;

    public Context getViewContext() {
        return mContext;
    }

    private ImageButton mFullScreenBtn = null;
    private ImageButton mShareBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private TextView liveAction = null;
    private TextView CCAction = null;
    private VideoPlayerContainer mVideoContainer = null;
    private VideoPlayerView mVideoView = null;

    private SeekBar mSeekbar = null;
    private TextView mSeekbarPosText = null;
    /**
     * Wall-clock ms of the last user seek; position updates are ignored for TIME_TO_CHANGE ms
     * afterwards so the thumb does not snap back before the seek lands, e.g. a seek at 10000 skips
     * an update at 11500 but applies one at 12100.
     */
    private long mLastChangePosRequest = 0;
    private final int TIME_TO_CHANGE = 2000; // 2 SEC
    /**
     * Set only by setMax: true when max is 0, after which position updates change the time label
     * but not the seek bar.
     */
    private Boolean mLive = false;

    private VideoBasedPlugin mAdsPlugin = null;

    /**
     * Set by showControlBar(false); while true every request to show the bar returns early,
     * including the one from a touch.
     */
    private Boolean mHideControlBar = false;

    private Boolean mFullScreen = false;

    private int mCurrentPosition = 0;
    /**
     * Local pause flag that picks resume or pause on the next click; the player's pause-requested
     * and resume-requested events keep it in step.
     */
    private boolean isPaused = false;
    /**
     * Starts true; each CC click flips it, with white label text meaning captions on and gray
     * meaning off.
     */
    private boolean captionsOn = true;

    private Handler autoHideHandler;
    private Runnable autoHideRunnable;

    /**
     * Starts invisible, with the seek bar disabled until a started event or setMax supplies a
     * usable range.
     */
    public MediaPlayerController(Context context, AttributeSet attrs) {
        super (context, attrs);
        mContext = context;
        setVisibility(INVISIBLE);

        setBackgroundColor(getResources().getColor(R.color.androidsdk_control_bar_background_color));
        LayoutInflater.from(context).inflate(R.layout.androidsdk_mediaplayercontroller, this, true);
        mSeekbar = (SeekBar)findViewById(R.id.androidsdk_seekbarCtrl);

        mSeekbarPosText = (TextView)findViewById(R.id.androidsdk_seekbarTextCtrl);
        mSeekbar.setEnabled(false);
        mSeekbar.setOnSeekBarChangeListener(this);
        mSeekbar.setThumbOffset(20);
        mPlayPauseBtn = (ImageButton)findViewById(R.id.androidsdk_playPauseCtrl);
        liveAction = (TextView)findViewById(R.id.androidsdk_seekToLiveAction);
        liveAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A zero duration means there is no DVR window to seek in, so the click does
                // nothing; mVideoView must already be set by setVideoPlayerView.
                if (mVideoView.getStreamDuration() > 0) {
                    calltoLivePoint();
                }

            }
        });

        CCAction = (TextView)findViewById(R.id.androidSdkCCAction);
        CCAction.setOnClickListener(onCCButtonClick());

        mPlayPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //On Ads time, we should control ads playback
                if (mAdsPlugin != null && mAdsPlugin.isPluginActive())
                {
                    if (mAdsPlugin.isPluginPlaying())
                    {
                        mAdsPlugin.pausePluginContent();
                    }
                    else
                    {
                        mAdsPlugin.resumePluginContent();
                    }
                    // Read after the toggle, so the icon shows the plugin's new state.
                    setStatus(mAdsPlugin.isPluginPlaying());
                }
                else
                {
                    if (mVideoView == null)
                    {
                        return;
                    }

                    // While playback is interrupted the click is ignored and the icon keeps its
                    // current image.
                    if (mVideoView.isPlaybackProcessInterrupted())
                    {
                        return;
                    }

                    // A finished stream with a non-empty URL is reloaded from the start instead of
                    // resumed, and the seek bar and stored position are reset to 0.
                    if (mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0 )
                    {
                        mSeekbar.setProgress(0);
                        mCurrentPosition = 0;
                        mVideoContainer.prepareResource(mVideoView.getStreamUrl());
                        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
                    }
                    else if (isPaused)
                    {
                        mVideoView.resume();
                        isPaused = false;
                        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
                    }
                    else
                    {
                        mCurrentPosition = mVideoView.getCurrentStreamPosition();
                        mVideoView.pause();
                        isPaused = true;
                        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PAUSE);
                    }
                    // The icon follows the player's own paused state rather than the local
                    // isPaused flag.
                    setStatus(!mVideoView.isPaused());
                }
            }
        });

        mFullScreenBtn = (ImageButton)findViewById(R.id.androidsdk_fullscreenCtrl);
        mFullScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN);
            }
        });
        // This only hides: a bar that is already invisible stays so.
        autoHideRunnable = new Runnable() {
            public void run() {
                if (getVisibility() == VISIBLE) {
                    manageControlBarVisibility(false);
                }
            }
        };
        autoHideHandler = new Handler();

    }

    private void fadeTransition(boolean fadeOut) {
    }

    /**
     * Swaps the button image to the action that leaves the current mode; it only records the mode
     * and fires nothing.
     */
    public void setCurrentFullScreenMode(int iMode) {
        if (iMode == UI_MODE_NON_FULLSCREEN) {
            mFullScreen = false;
            mFullScreenBtn.setImageResource(R.drawable.androidsdk_fullscreen_btn);

        }
        else {
            mFullScreen = true;
            mFullScreenBtn.setImageResource(R.drawable.androidsdk_non_fullscreen_btn);
        }
    }

    public boolean isFullScreenMode() {
        return mFullScreen;
    }

    public void setEventsListener(IMediaPlayerControllerListener listener) {
        mListeners.add(listener);
    }

    /**
     * Calls each listener synchronously on the calling thread, so a slow listener delays the click
     * handler.
     */
    private void fireEvent(int btn) {
        int i = 0;
        while (i < mListeners.size()) {
            mListeners.get(i).onButtonClicked(btn);
            i++;
        }
    }

    /**
     * Handler used to manage events arrived from native player
     */
    public Handler mUIEventsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is either a player event type forwarded by onPlayerEvent or
            // COMMAND_HIDE_CONTROLBAR; unknown codes fall to default.
            switch (msg.what) {
                case PLAYER_EVENT_TYPE_FINISHED : {
                    Log.d("UI", "FINISHED=false");
                    setStatus(false);
                    break;
                }
                case PLAYER_EVENT_TYPE_PAUSE_REQUESTED : {
                    Log.d("UI", "PAUSE=true");
                    isPaused = true;
                    setStatus(false);
                    break;
                }
                // Sets up the bar for the stream. A positive duration becomes the seek bar
                // maximum, and a live stream with that window also shows the live label and jumps
                // to the live point. A zero duration is shown as a full, disabled bar at 100/100.
                case PLAYER_EVENT_TYPE_STARTED : {
                    startAutoHideCountDown();
                    mSeekbar.setVisibility(VISIBLE);
                    mPlayPauseBtn.setEnabled(true);
                    Log.d("UI", "PLAYING=true");
                    setStatus(true);
                    if (mVideoView.getStreamDuration()>0) {
                        mSeekbar.setMax(mVideoView.getStreamDuration());
                        mSeekbar.setEnabled(true);
                        if (mVideoView.isLive()){
                            liveAction.setVisibility(VISIBLE);
                            mSeekbar.setProgress(mVideoView.getPositionInDVR());
                            mSeekbarPosText.setText(getStringFromSeconds(mVideoView.getPositionInDVR()));
                            // Overwrites the DVR position just set, leaving the thumb and label at
                            // the stream duration.
                            calltoLivePoint();
                        } else {
                            liveAction.setVisibility(GONE);
                        }
                    } else {
                        liveAction.setVisibility(VISIBLE);
                        mSeekbar.setMax(100);
                        mSeekbar.setProgress(100);
                        mSeekbar.setEnabled(false);
                    }
                    if (Config.getConfig()._autoHideControlBar && Config.getConfig()._controlBarShowTime > 0) {
                        // Every PLAYING event replaces the pending hide message, so at most one
                        // is pending at once.
                        mUIEventsHandler.removeMessages(COMMAND_HIDE_CONTROLBAR);
                        // The config value is in seconds, so a show time of 5 gives 5000 ms.
                        mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, 1000 * Config.getConfig()._controlBarShowTime);
                    }

                    break;
                }
                case PLAYER_EVENT_TYPE_LOAD_REQUESTED : {
                    Log.d("UI", "LOAD REQUESTED EVENT");
                    mSeekbar.setEnabled(false);
                    Log.d("UI", "LOAD REQUESTED=false");
                    mPlayPauseBtn.setEnabled(true);
                    setStatus(true);
                    break;
                }
                case PLAYER_EVENT_TYPE_RESUME_REQUESTED : {
                    isPaused = false;
                    setStatus(true);
                    break;
                }
                // The position is treated as seconds by getStringFromSeconds. Seek bar and label
                // change only when the bar is not pressed, TIME_TO_CHANGE has passed since the
                // last seek, and the position is nonzero, within the maximum and not on a live
                // stream. A zero position leaves mCurrentPosition unchanged.
                case PLAYER_EVENT_TYPE_POSITION_UPDATE : {
                    int progr = mVideoView.getCurrentStreamPosition();
                    if (progr != 0) mCurrentPosition = progr;
                    if(mLive) { //LIVE
                        mSeekbarPosText.setText(getStringFromSeconds(progr));
                    } else {
                        if ((!isTouching()) && ((System.currentTimeMillis() - mLastChangePosRequest) > TIME_TO_CHANGE)
                                && (progr <= mSeekbar.getMax()) && //Do not update if moving the progress bar
                                (progr !=0) && //do not update if player has not initialized yet
                                (!mVideoView.isLive())) // do not update if stream is not on DVR Window
                        {
                            mSeekbar.setProgress(progr);
                            mSeekbarPosText.setText(getStringFromSeconds(progr));
                        }
                    }
                    break;
                }
                // If the seek bar is pressed when the timer fires, a fresh full period is
                // scheduled instead of hiding, so the bar stays while the user drags.
                case COMMAND_HIDE_CONTROLBAR: {
                    if (Config.getConfig()._autoHideControlBar && Config.getConfig()._controlBarShowTime > 0) {
                        if (isTouching()) {
                            mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, 1000 * Config.getConfig()._controlBarShowTime);
                        } else {
                            manageControlBarVisibility(false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Passed on to the base Handler after the switch has handled every case.
            super.handleMessage(msg);
        }
    };

    /**
     * White text marks being at the live edge; onStopTrackingTouch turns it gray when the user
     * seeks away.
     */
    private void calltoLivePoint() {
        liveAction.setTextColor(Color.WHITE);
        mVideoView.seekToLive();
        mSeekbar.setProgress(mVideoView.getStreamDuration());
        mSeekbarPosText.setText(getStringFromSeconds(mVideoView.getStreamDuration()));
    }

    //Restart the timer that hides the control bar
    private void startAutoHideCountDown() {
        // Removing the pending runnable first keeps at most one hide scheduled, so each touch
        // pushes the hide another 5000 ms out.
        autoHideHandler.removeCallbacks(autoHideRunnable);
        autoHideHandler.postDelayed(autoHideRunnable, 5000);
    }

    //Toggle the control bar visibility on touch down
    private void manageTouchEvents(MotionEvent event) {
        // Only ACTION_DOWN toggles the bar; move and up events of the same gesture are ignored, so
        // one tap flips it once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getVisibility() == VISIBLE) {
                manageControlBarVisibility(false);
            } else {
                manageControlBarVisibility(true);
            }
        }
    }

    /**
     * false pins the bar hidden until a later call with true, which clears the pin and shows the
     * bar.
     */
    public void showControlBar( boolean show ) {
        mHideControlBar = !show;
        manageControlBarVisibility(show);
    }

    //Visible: control bar is hidden from view after certain time
    private void manageControlBarVisibility(boolean visible) {
        if (visible) {
            // The pin set by showControlBar(false) wins over touches and timers.
            if (mHideControlBar) {
                return;
            }
            setVisibility(VISIBLE);
            if (Config.getConfig()._autoHideControlBar && Config.getConfig()._controlBarShowTime > 0) {
                mUIEventsHandler.removeMessages(COMMAND_HIDE_CONTROLBAR);
                // Rescheduling replaces any pending hide message, so the full show time restarts
                // from this moment.
                mUIEventsHandler.sendEmptyMessageDelayed(COMMAND_HIDE_CONTROLBAR, 1000 * Config.getConfig()._controlBarShowTime);
            }
        }
        else {
            // Pending hide messages and the runnable stay scheduled; when they run on an already
            // hidden bar they only hide it again.
            setVisibility(INVISIBLE);

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release the chosen position is applied and listeners get a seek event; position updates
     * are then held off for TIME_TO_CHANGE ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mVideoView == null)
        {
            return;
        }
        mLastChangePosRequest = System.currentTimeMillis();
        int selectedProgress = seekBar.getProgress();
        if (mVideoView.isLive()){
            if (mVideoView.getStreamDuration() == 0) {
                // With no duration the bar runs 0 to 100, so progress is a percent of the DVR
                // length, e.g. 50 with a 600 DVR length gives 300; integer division truncates.
                selectedProgress = ((selectedProgress * (int)mVideoView.getDVRLength()) / 100);
            } else {
                // The live label turns white only when the thumb sits exactly at the end of the
                // range.
                if (selectedProgress == mVideoView.getStreamDuration()){
                    liveAction.setTextColor(Color.WHITE);
                } else {
                    liveAction.setTextColor(Color.GRAY);
                }
            }
        }
        // A finished stream is reloaded instead of sought, so the chosen position is not applied
        // in that case.
        if (mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0 )
        {
            mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        }
            else {
            mVideoView.seek(selectedProgress);
        }
        // In live mode the label keeps following position updates instead of the chosen position.
        if (!mLive){
            mSeekbarPosText.setText(getStringFromSeconds(selectedProgress));
        }
        // Fired whether the stream was sought or reloaded.
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SEEK);
    }

    public void disableSeekBar(boolean disable) {
        if (mSeekbar != null) {
            mSeekbar.setEnabled(!disable);
        }
    }

    public void hideFullscreenButton() {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setVisibility(GONE);
        }
    }

    public void showFullscreenButton() {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener onCCButtonClick() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (captionsOn){
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_OFF);
                    setupNoCaptions();
                }else{
                    fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_ON);
                    setupWithCaptions();
                }
            }
        };
    }

    private void setupWithCaptions(){
        captionsOn = true;
        CCAction.setTextColor(Color.WHITE);
    }

    private void setupNoCaptions(){
        captionsOn = false;
        CCAction.setTextColor(Color.GRAY);
    }

    /**
     * Sets the captions state without firing a listener event, since the caller already knows it.
     */
    public void showCCButtonWithCaptionsEnabled() {
        if (CCAction != null) {
            setupWithCaptions();
            CCAction.setVisibility(VISIBLE);
        }
    }

    public void showCCButtonWithCaptionsDisabled() {
        if (CCAction != null) {
            setupNoCaptions();
            CCAction.setVisibility(VISIBLE);
        }
    }

    public void hideCCButton() {
        if (CCAction != null) {
            CCAction.setVisibility(GONE);
        }
    }

    public void disableFullscreenButton() {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setEnabled(false);
        }
    }

    public void enableFullscreenButton() {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setEnabled(true);
        }
    }

    /**
     * The seek bar and the CC and live labels are left as they are.
     */
    public void disableControlBarButtons(boolean disable) {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setEnabled(!disable);
        }
        if (mPlayPauseBtn != null) {
            mPlayPauseBtn.setEnabled(!disable);
        }
    }

    /**
     * A max of 0 switches to live mode: the bar is filled to 100/100 and disabled. Any other value
     * becomes the range, with the thumb reset to 0.
     */
    public void setMax(int max) {
        if (max == 0) {
            mLive = true;
            mSeekbar.setMax(100);
            mSeekbar.setProgress(100);
            mSeekbar.setEnabled(false);
        }
        else {
            mLive = false;
            mSeekbar.setMax(max);
            mSeekbar.setProgress(0);
            mSeekbar.setEnabled(true);
        }
    }

    public Point getShareControlPos()
    {
        // The bar's layout has no share control, and then there is no position to give.
        if (mShareBtn == null) {
            return null;
        }
        int[] shCoord = new int[2];
        mShareBtn.getLocationOnScreen(shCoord);
        return new Point(shCoord[0], shCoord[1]);
    }

    /**
     * Same rules as a player position update except that zero and live-stream positions are not
     * filtered out.
     */
    public void setProgress(int progress) {
        if (mLive) {
            mSeekbarPosText.setText(getStringFromSeconds(progress));
            return;
        }
        if ((!isTouching()) && ((System.currentTimeMillis() - mLastChangePosRequest) > TIME_TO_CHANGE)
                && (progress <= mSeekbar.getMax())) {
            mSeekbar.setProgress(progress);
            mSeekbarPosText.setText(getStringFromSeconds(progress));
        }
    }

    /**
     * Uses the seek bar's pressed state, so touches elsewhere on the bar do not count.
     */
    public Boolean isTouching() {
        return mSeekbar.isPressed();
    }

    /**
     * Under an hour gives mm:ss, e.g. 125 gives 02:05 and 3599 gives 59:59. From 3600 on it gives
     * hh:mm with seconds dropped, e.g. 3725 gives 01:02.
     */
    private String getStringFromSeconds(int totalSeconds) {
        String sRes = "";
        int mm = totalSeconds / 60;
        if (mm > 59) {
            int hh = totalSeconds / 3600;
            mm = (totalSeconds % 3600) / 60;
            sRes = String.format("%02d",hh) + ":" + String.format("%02d",mm) ;
        }
        else {
            int ss = totalSeconds % 60;
            sRes = String.format("%02d",mm) + ":" + String.format("%02d",ss);
        }
        return sRes;
    }

    /**
     * true shows the pause image, the action available while playing; false shows the play image.
     */
    public void setStatus(Boolean playing)
    {
        if (playing)
        {
            mPlayPauseBtn.setImageResource(R.drawable.androidsdk_playpausectrl_pause);
        }
        else
        {
            mPlayPauseBtn.setImageResource(R.drawable.androidsdk_playpausectrl_play);
        }
    }

    /**
     * A null container returns early and leaves any earlier mVideoView in place. A loaded config
     * hides the bar when controlsMode is none and shows or hides the fullscreen button; an
     * unloaded config just shows the bar.
     */
    public void setVideoPlayerView(VideoPlayerContainer videoPlayerContainer) {
        mVideoContainer = videoPlayerContainer;
        if (mVideoContainer == null) {
            return;
        }
        mVideoView = mVideoContainer.getVideoPlayer();
        mVideoView.addEventsListener(this);
        mVideoView.setOnTouchListener(this);
        if (Config.getConfig().configLoaded){
            if ("none".equals(Config.getConfig().controlsMode)){
                setVisibility(View.INVISIBLE);
            }else{
                setVisibility(View.VISIBLE);
            }
            if (Config.getConfig().fullScreen){
                showFullscreenButton();
            }else{
                hideFullscreenButton();
            }
        }else{
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * While this plugin reports itself active, play/pause clicks control it instead of the video.
     */
    public void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin) {
        mAdsPlugin = adsPlugin;
    }

    @Override
    public boolean onPlayerEvent(int iInEventType) {
        // The event is handled later on the handler's thread rather than inside the player's
        // callback; returning true reports it consumed.
        mUIEventsHandler.sendEmptyMessage(iInEventType);
        return true;
    }

    /**
     * Extended events are not handled, and false reports that.
     */
    @Override
    public boolean onPlayerExtendedEvent(int iInEventType, int arg1, int arg2) {
        return false;
    }

    /**
     * A touch-down on the video view toggles the bar; any touch on a view with this listener
     * restarts the 5000 ms hide timer. Returning false lets the touch go on to the view's other
     * handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == mVideoView) {
                manageTouchEvents(event);
            }
        }
        startAutoHideCountDown();
        return false;
    }
}
