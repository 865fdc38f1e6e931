/*
 * Shows a Leanback playback controls row and turns button clicks into RemoteControlAction events
 * for a registered listener. The setters only record flags. setupControlsPresenter then builds the
 * presenter, the row and the action buttons from those flags, so flag changes show only after the
 * next setup. Each click goes through createListener to a toggle method, which updates the button
 * and calls doCallback with the row's current time in milliseconds. Clicks also restart a
 * five-second auto-hide timer, which onDestroy cancels. The time labels are picked up when the
 * row's child views attach and are made transparent for live streams.
 */
package com.akamai.uitv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.PlaybackFragment;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * This class manages all Controlbar
 */

public class MediaPlayerController extends PlaybackFragment {
    /**
     * Fallback period in milliseconds, returned by getUpdatePeriod when the view width or the
     * total time is not yet known.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    /**
     * Lower bound in milliseconds for the computed progress step.
     */
    private static final int UPDATE_PERIOD = 16;

    /**
     * The Activity this fragment was created in; the actions built in addPlaybackControlsRow use it.
     */
    private Context mContext;
    /**
     * Receives every forwarded action. doCallback calls it directly, so it must be set before any
     * button is clicked or any toggle method runs, including the toggleCC done during setup when
     * captions start on.
     */
    private OnPlayPauseClickedListener mCallback;
    /**
     * Holds only the controls row. It is non-null after the first setupControlsPresenter, which
     * uses that to detect a rebuild.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Replaced on each setup. doCallback reads its current time as the position reported to the
     * listener.
     */
    private PlaybackControlsRow mPlaybackControlsRow;
    private ArrayObjectAdapter mPrimaryActionsAdapter;
    private ArrayObjectAdapter mSecondaryActionsAdapter;
    /**
     * Every action field is recreated on each setup. The click listener compares ids against all
     * of them, so they exist even when their button is not added to an adapter.
     */
    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.ClosedCaptioningAction mCCAction;
    private PlaybackControlsRow.PictureInPictureAction pictureInPictureAction;
    private PlaybackControlsRow.RepeatAction repeatAction;
    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.SkipNextAction skipNextAction;
    private String title;
    private String subtitle;
    /**
     * Total length in milliseconds once setupControlsPresenter has converted it.
     */
    private int videoDuration = 0;
    /**
     * Last position written to the row by updateProgressAutomation.
     */
    private int currentPosition = 0;
    private int controlsBackgroundColor, controlsProgressBarColor;
    /**
     * These flags are read only while the row is built, so a change needs another
     * setupControlsPresenter to take effect.
     */
    private boolean ccEnabled,captionON,pictureInPictureEnabled,previousNextEnabled,repeatEnabled;
    /**
     * Checked at click time, after play/pause has already been handled.
     */
    private boolean controlsActionsEnabled =true;
    /**
     * While true, updateProgressAutomation leaves the row's current time untouched.
     */
    private boolean stopUpdateProgress = false;
    /**
     * Null until a child of the controls list attaches. Later attaches overwrite them with that
     * child's labels.
     */
    private TextView currentTime,durationTime;
    private boolean allowHideTimeStamps= true;
    /**
     * Affects which buttons are built (together with hideControlsWhenLive) and the label colour
     * applied on attach.
     */
    private boolean isLive = false;
    private boolean hideControlsWhenLive = false;

    /**
     * Created lazily on the first startAutoHide and then reused, so clearHandler always removes
     * the same runnable that was posted.
     */
    private Handler autoHideHandler;
    private Runnable hideRunnable;
    /**
     * Kept so the next getTimeStampViews call can unregister it before adding a new one.
     */
    private RecyclerView.OnChildAttachStateChangeListener timeStampsListener;


/***********************************************
 * PUBLIC METHODOS
 ***********************************************/

    /**
     * Enable the live stream
     * @param isLive Set true to enable the live stream
     */
    public void setLive(boolean isLive){
        // Nothing is redrawn here; the value is used at the next setup and the next child attach.
        this.isLive= isLive;
    }

    /**
     * Set state for Controlbar actions
     * @param controlsActionsState Set true to enable actions rewind, fast forward, captions, skip, repeat and picture in picture
     */
    public void setControlsActionEnabled(boolean controlsActionsState){
       this.controlsActionsEnabled = controlsActionsState;
    }

    /**
     * Get if Controlbar actions are enabled
     * @return enable controlbar actions
     */
    public boolean isControlsActionsEnabled(){
        return this.controlsActionsEnabled;
    }

    /**
     * Set Closed captioning
     * @param isCCActionState Set Closed captioning visible
     * @param captionON Set Closed captioning state
     */
    public void setCCEnabled(boolean isCCActionState, boolean captionON){
        // The first flag decides whether the CC button is added. The second makes setup call
        // toggleCC, which also sends CAPTION_ON to the listener.
        this.ccEnabled = isCCActionState;
        this.captionON = captionON;
    }

    /**
     * Set picture in picture action
     * @param isPictureInPictureActionState
     */
    public void setPictureInPictureEnabled(boolean isPictureInPictureActionState){
        this.pictureInPictureEnabled = isPictureInPictureActionState;
    }

    /**
     * Set skip next - previous actions
     * @param state
     */
    public void setPreviousNextEnabled(boolean state) {
        this.previousNextEnabled = state;
    }

    /**
     * Set repeat action
     * @param state
     */
    public void setRepeatEnabled(boolean state) {
        this.repeatEnabled = state;
    }

    /**
     * Set the listener that gets called on player actions
     * @param listener
     */
    public void setOnPlayPauseClickedListener(OnPlayPauseClickedListener listener) {
        this.mCallback = listener;
    }

    /**
     * Set state to allow hide timeStamp labels
     * @param state
     */
    public void setAllowHideTimeStamps(boolean state){
        this.allowHideTimeStamps =state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action constructors in addPlaybackControlsRow need a Context, so it is captured here
        // before any setup.
        mContext = getActivity();

        setBackgroundType(PlaybackFragment.BG_DARK);
        setFadingEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; the attach listener of an earlier start is replaced.
        getTimeStampViews();
    }

    /**
     * Get labels views to timeStamps (current and total Time)
     */
    public void getTimeStampViews(){
        // Needs the fragment's view to exist, which holds from onStart onward.
        final FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.playback_controls_dock);
        final RecyclerView recyclerView = (RecyclerView) frameLayout.findViewById(R.id.container_list);

        // Unregisters the previous listener so repeated starts do not stack listeners on the same
        // list.
        recyclerView.removeOnChildAttachStateChangeListener(timeStampsListener);
        timeStampsListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Runs for each attached child and reads the label views from that child.
                durationTime = (TextView) view.findViewById(R.id.total_time);
                currentTime = (TextView) view.findViewById(R.id.current_time);
                validateLabelsVisibility();
            }
            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        };
        recyclerView.addOnChildAttachStateChangeListener(timeStampsListener);
    }

    /**
     * Lets the caller freeze the progress bar, for example while seeking, without tearing the row
     * down.
     */
    public void setStopUpdateProgress(boolean stop){
        stopUpdateProgress = stop;

    }

    /**
     * Setup controlbar actions with given values
     * @param _videoDuration
     * @param _title
     * @param _subtitle
     * @param backgroundColor
     * @param progressBarColor
     */
    public void setupControlsPresenter(int _videoDuration,String _title, String _subtitle,int backgroundColor,int progressBarColor) {
        // On a rebuild, the old row and adapters are dropped and the fragment adapter is cleared
        // before the new ones are made.
        if (mRowsAdapter != null) {
            mPrimaryActionsAdapter = null;
            mSecondaryActionsAdapter = null;
            mPlaybackControlsRow = null;
            setAdapter(null);
        }
        title = _title;
        subtitle = _subtitle;
        controlsBackgroundColor=backgroundColor;
        controlsProgressBarColor=progressBarColor;
        videoDuration =(_videoDuration)*1000;  // seconds to milliseconds
        ClassPresenterSelector ps = new ClassPresenterSelector();

        // Set the controlBar background for the selected color
        PlaybackControlsRowPresenter controlBarRowPresenter =
                new PlaybackControlsRowPresenter(new DescriptionPresenter(title, subtitle));
        // The colours go to the presenter, so they apply to this row only as it is built.
        controlBarRowPresenter.setBackgroundColor(controlsBackgroundColor);
        controlBarRowPresenter.setProgressColor(controlsProgressBarColor);
        // All button clicks on the row are routed through the single listener created here.
        controlBarRowPresenter.setOnActionClickedListener(createListener());

        // Set secondary actions always visible
        controlBarRowPresenter.setSecondaryActionsHidden(false);

        ps.addClassPresenter(PlaybackControlsRow.class, controlBarRowPresenter);
        // Registers a presenter for ListRow as well, though setup adds only the controls row.
        ps.addClassPresenter(ListRow.class, new ListRowPresenter(3, true));

        mRowsAdapter = new ArrayObjectAdapter(ps);
        // The row and its actions must be in mRowsAdapter before it is handed to the fragment, so
        // the first bind already sees them.
        addPlaybackControlsRow();
        setAdapter(mRowsAdapter);
    }

    /**
     * Interface to detect Controls actions
     * @return
     */
    private OnActionClickedListener createListener() {
        return new OnActionClickedListener() {

            @Override
            public void onActionClicked(Action action) {
                // Any click, even one ignored below, keeps the overlay visible and restarts the
                // five-second hide timer.
                startAutoHide();
                long id = action.getId();
                // Play/pause is handled before the enabled check, so it keeps working when the
                // other actions are disabled. An index of PLAY means the button currently offers
                // play.
                if (id == mPlayPauseAction.getId()) {
                    togglePlayback(mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY);
                }
                if (!controlsActionsEnabled) {
                    return;
                }
                // Ids are compared against every action object, whether or not its button was
                // added.
                if (id == mFastForwardAction.getId()) {
                    toggleFastForward();
                } else if (id == mRewindAction.getId()) {
                    toggleRewind();
                } else if (id == mCCAction.getId()) {
                    // An index of OFF means captions are currently off, so the click turns them
                    // on.
                    toggleCC(mCCAction.getIndex() == PlaybackControlsRow.ClosedCaptioningAction.OFF);
                } else if (id == skipPreviousAction.getId()) {
                    doCallback(MediaControlBarManager.RemoteControlAction.SKIP_PREVIOUS);
                } else if (id == skipNextAction.getId()) {
                    doCallback(MediaControlBarManager.RemoteControlAction.SKIP_NEXT);
                } else if (id == repeatAction.getId()) {
                    doCallback(MediaControlBarManager.RemoteControlAction.REPEAT);
                } else if (id == pictureInPictureAction.getId()) {
                    doCallback(MediaControlBarManager.RemoteControlAction.PICTURE_IN_PICTURE);
                }
            }
        };
    }

    private void doCallback(MediaControlBarManager.RemoteControlAction action) {
        // The position sent with every action is the row's current time in milliseconds.
        final int position = mPlaybackControlsRow.getCurrentTime();
        mCallback.onActionReceived(position, action);
    }

    // Custom Methodos to implement actions
    /****************************************************************************************/

    public void togglePlayback(boolean playPause) {
        // True sends PLAY, lets the overlay auto-hide and shows the pause icon. False sends PAUSE,
        // keeps the overlay up and shows the play icon.
        if (playPause) {

            setControlsOverlayAutoHideEnabled(true);
            doCallback(MediaControlBarManager.RemoteControlAction.PLAY);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PAUSE));
        } else {

            setControlsOverlayAutoHideEnabled(false);
            doCallback(MediaControlBarManager.RemoteControlAction.PAUSE);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY));
        }
        // Advances the two-state index so the next click sees the other state. For example, the
        // index starts at PAUSE, so the first click sends PAUSE and moves the index to PLAY; the
        // second click sends PLAY.
        mPlayPauseAction.nextIndex();
        // Redraws only this button, through whichever actions adapter holds it.
        notifyChanged(mPlayPauseAction);
    }

    public void toggleFastForward() {
        doCallback(MediaControlBarManager.RemoteControlAction.FAST_FORWARD);
        // Fast forward carries no state of its own; this only redraws the button after the
        // callback.
        notifyChanged(mFastForwardAction);
    }

    public void toggleRewind() {
        doCallback(MediaControlBarManager.RemoteControlAction.REWIND);
        notifyChanged(mRewindAction);
    }

    public void toggleCC(boolean closedActionOFF) {
        if(closedActionOFF){
            // Setting the index selects the ON or OFF icon that paintCCButton tinted.
            mCCAction.setIndex(PlaybackControlsRow.ClosedCaptioningAction.ON);
            doCallback(MediaControlBarManager.RemoteControlAction.CAPTION_ON);
        }else{
            mCCAction.setIndex(PlaybackControlsRow.ClosedCaptioningAction.OFF);
            doCallback(MediaControlBarManager.RemoteControlAction.CAPTION_OFF);
        }
        notifyChanged(mCCAction);
    }

    /**
     * Creates the controls row and adds the enabled actions
     */
    private void addPlaybackControlsRow() {
        mPlaybackControlsRow = new PlaybackControlsRow(title);
        // The row must be in the adapter first, because updatePlaybackRow notifies position 0.
        mRowsAdapter.add(mPlaybackControlsRow);
        // Starts at the full duration with current and buffered time at zero.
        updatePlaybackRow(videoDuration, 0, 0);

        ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();

        mPrimaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mSecondaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mPlaybackControlsRow.setPrimaryActionsAdapter(mPrimaryActionsAdapter);
        mPlaybackControlsRow.setSecondaryActionsAdapter(mSecondaryActionsAdapter);

        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(mContext);
        // Starts on PAUSE, as if playback were running, so the first click sends PAUSE.
        mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);

        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(mContext);
        // Keeping only the first drawable leaves a single state, so the icon does not change
        // between presses.
        mFastForwardAction.setDrawables(new Drawable[]{mFastForwardAction.getDrawable(0)});
        mRewindAction = new PlaybackControlsRow.RewindAction(mContext);
        mRewindAction .setDrawables(new Drawable[]{mRewindAction.getDrawable(0)});
        mCCAction = new PlaybackControlsRow.ClosedCaptioningAction(mContext);
        pictureInPictureAction = new PlaybackControlsRow.PictureInPictureAction(mContext);
        repeatAction = new PlaybackControlsRow.RepeatAction(mContext);
        skipNextAction = new PlaybackControlsRow.SkipNextAction(mContext);
        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(mContext);

        // Extra buttons are dropped only when the stream is live and hideControlsWhenLive was
        // called. In that case play/pause is not added either.
        boolean enableSecondaryControls = !(hideControlsWhenLive && isLive);

        // Buttons are added left to right: skip previous, rewind, play/pause, fast forward, skip
        // next, repeat, then picture in picture.
        if(enableSecondaryControls) {
            if (previousNextEnabled) {
                mPrimaryActionsAdapter.add(skipPreviousAction);
            }
            mPrimaryActionsAdapter.add(mRewindAction);
            mPrimaryActionsAdapter.add(mPlayPauseAction);
            mPrimaryActionsAdapter.add(mFastForwardAction);

            if (previousNextEnabled) {
                mPrimaryActionsAdapter.add(skipNextAction);
            }
            if (repeatEnabled) {
                mPrimaryActionsAdapter.add(repeatAction);
            }
            if (pictureInPictureEnabled) {
                mPrimaryActionsAdapter.add(pictureInPictureAction);
            }
        }

        // CC goes in the secondary row normally, or in the primary row when the other buttons are
        // dropped.
        if (ccEnabled) {
            paintCCButton();
            if (enableSecondaryControls)
                mSecondaryActionsAdapter.add(mCCAction);
            else
                mPrimaryActionsAdapter.add(mCCAction);

        }
        // Runs even when the CC button was not added; notifyChanged then finds no adapter holding
        // it.
        if(captionON) {
            toggleCC(captionON);
        }
    }

    private void paintCCButton(){
        // The OFF state is tinted light grey and the ON state uses the progress bar colour.
        final Drawable drawableOFF = mCCAction.getDrawable(PlaybackControlsRow.ClosedCaptioningAction.OFF);
        drawableOFF.setTint(Color.LTGRAY);

        final Drawable drawableON = mCCAction.getDrawable(PlaybackControlsRow.ClosedCaptioningAction.ON);
        drawableON.setTint(controlsProgressBarColor);

    }

    /**
     * Searches the primary adapter, then the secondary one. An action held by neither is ignored.
     */
    private void notifyChanged(Action action) {
        ArrayObjectAdapter adapter = mPrimaryActionsAdapter;
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
            return;
        }
        adapter = mSecondaryActionsAdapter;
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
            return;
        }
    }

    /**
     * Set initial total duration and current position
     * @param duration
     * @param currentTime
     * @param bufferedTime
     */
    private void updatePlaybackRow(int duration,int currentTime, int bufferedTime) {
        // The row is at index 0 of mRowsAdapter.
        mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
        mPlaybackControlsRow.setTotalTime(duration);
        mPlaybackControlsRow.setCurrentTime(currentTime);
        mPlaybackControlsRow.setBufferedProgress(bufferedTime);
    }

    /*
     * Get the amount of time to advance the video.
     * Returns 1s when the view, its width (before layout) or the total time is unknown, otherwise
     * the larger of 16ms and the time represented by one pixel of the view width.
     */
    private int getUpdatePeriod() {
        // Returns 0 when no row has been built yet.
        if (mPlaybackControlsRow != null) {
            if (getView() == null || getView().getWidth() == 0 || mPlaybackControlsRow.getTotalTime() <= 0) {
                return DEFAULT_UPDATE_PERIOD;
            }
            // Example: a 600000 ms total on a 1920 px wide view gives 312 ms per step. A 20000 ms
            // total gives 10, which is raised to 16.
            return Math.max(UPDATE_PERIOD, mPlaybackControlsRow.getTotalTime() / getView().getWidth());
        }
        return 0;
    }

    /**
     * Update manually Progress bar
     * @param timeDuration
     */
    public  void  updateProgressAutomation(int timeDuration) {

            // The row is moved one period ahead of the given time. For example, 5000 with a period
            // of 312 gives 5312.
            if (mPlaybackControlsRow!= null && !stopUpdateProgress) {
                int updatePeriod = getUpdatePeriod();
                currentPosition = timeDuration + updatePeriod;
                mPlaybackControlsRow.setCurrentTime(currentPosition);
            }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A hide still pending from the last click must not outlive the fragment.
        clearHandler();
        super.onDestroy();
    }

    /**
     * Custom controlbar descriptor
     */
    private static class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {

        private String title;
        private String subtitle;

        public DescriptionPresenter(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        protected void onBindDescription(ViewHolder viewHolder, Object item) {
            // Title and subtitle are fixed when the presenter is created, so new text needs
            // another setupControlsPresenter.
            viewHolder.getTitle().setText(title);
            viewHolder.getSubtitle().setText(subtitle);
        }
    }

    public interface OnPlayPauseClickedListener {
        /**
         * currentPosition is the row's current time in milliseconds at the moment of the action.
         */
        void onActionReceived(int currentPosition, MediaControlBarManager.RemoteControlAction action);
    }

    /**
     * There is no way to clear this flag. It takes effect at the next setupControlsPresenter.
     */
    public void hideControlsWhenLive() {
        hideControlsWhenLive = true;
    }

    /**
     * Check if labels time stamps has to be shown
     */
    private void validateLabelsVisibility(){
        // A transparent colour hides the time text while keeping the labels' layout space.
        // Otherwise the labels are white.
        if(isLive && allowHideTimeStamps){
            currentTime.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
            durationTime.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        }
        else{
            currentTime.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.white));
            durationTime.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.white));
        }
    }

    /**
     * Start process to Autohide contorlbar
     */
    public void startAutoHide(){
        // tickle keeps the overlay shown, and clearHandler cancels any pending hide, so only the
        // latest click's timer runs.
        tickle();
        clearHandler();

        if(autoHideHandler == null) {
            autoHideHandler = new Handler();
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideControlsOverlay(true);
                }
            };
        }

        // Hides the overlay with animation 5000 ms after the last click.
        autoHideHandler.postDelayed(hideRunnable, 5*1000);

    }

    /**
     * Remove all controlbar handlers
     */
    private void clearHandler(){
        // Before the first startAutoHide there is no handler and nothing to cancel.
        if(autoHideHandler != null) {
            autoHideHandler.removeCallbacks(hideRunnable);
        }
    }
}
