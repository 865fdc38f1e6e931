/*
 * Acts as the IMA SDK's video ad player: a RelativeLayout that stacks a TrackingVideoView under a
 * FrameLayout ad UI container, and forwards IMA's load, play, pause, resume, stop and callback
 * calls to the video view. The same video view also plays content, so mIsContentPlaying and
 * mSavedContentPosition record whether content or an ad is active and where content should resume.
 * Each getAdProgress poll that finds a known duration also reports whole-second playhead changes
 * to the IPlayheadUpdate listener, which must be set before that poll. resizeVideo, run on
 * configuration changes, sizes the ad UI container to the video's aspect ratio within the screen.
 */
package com.akamai.ima.ImaSDK;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.akamai.ima.IPlayheadUpdate;
import com.akamai.utils.LogManager;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class AdsPlayerHolder extends RelativeLayout implements VideoAdPlayer {
    private static final String TAG = "AdsPlayerHolder";

    private int mSavedVideoPosition = 0;
    private TrackingVideoView mTrackingVideoView = null;                  //hold the video
    private FrameLayout mAdUiContainer = null;
    /**
     * Content position in milliseconds from getCurrentPosition; -1 means none is saved, and playAd
     * resets it to that.
     */
    private int mSavedContentPosition = -1;
    /**
     * Set by resumeContent and cleared by playAd; while false, touches on the video toggle ad
     * playback.
     */
    private boolean mIsContentPlaying = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the ad UI container to the video whenever the configuration changes, such as on
        // rotation.
        resizeVideo();
    }

    public AdsPlayerHolder(Context context) {
        super(context);
        init();
    }

    /**
     * Initialize ad holder
     */
    private void init()
    {
        LogManager.log(TAG, "AdEvent - Initializing holder");

        //set layout params
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // One params object is shared by both children, so the video and the ad UI container fill
        // and center in the same area.
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //add view tracking to the UI
        mTrackingVideoView = new TrackingVideoView(getContext());

        // Touch toggles playback only while an ad is active, not while content plays.
        mTrackingVideoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (!mIsContentPlaying)
                    mTrackingVideoView.togglePlayback();
                // Returning false lets the view's own touch handling and any other handlers still
                // receive the event.
                return false;  // do not consume the touch event
            }
        });

        // The video view must stay at child index 0, because resizeVideo stops at the first
        // visible child that is not a TrackingVideoView.
        addView(mTrackingVideoView, adParams);

        //add ad UI
        mAdUiContainer = new FrameLayout(getContext());
        // Added second, so the ad UI draws above the video; IMA gets it through getUiContainer.
        addView(mAdUiContainer, adParams);
    }

    /**
     * make the view visible
     */
    public void showVideoAdsLayer()
    {
        try
        {
            mTrackingVideoView.setVisibility(View.VISIBLE);
            // requestLayout asks the parent to lay out again, and forceLayout marks this view
            // dirty so the next pass remeasures it too.
            requestLayout();
            forceLayout();
        }
        catch (Exception e)
        {
            LogManager.log(TAG, "showVideoAdsLayer() exception: " + e);
        }
    }

    /**
     * make the view invisible
     */
    public void hideVideoAdsLayer()
    {
        try
        {
            mTrackingVideoView.setVisibility(View.INVISIBLE);
            requestLayout();
            forceLayout();
        }
        catch (Exception e)
        {
            LogManager.log(TAG, "showVideoAdsLayer() exception: " + e);
        }
    }



    /**
     * Play ad
     */
    @Override
    public void playAd()
    {
        // Switching to an ad clears the content flag and drops any saved content position.
        mIsContentPlaying = false;
        mSavedContentPosition = -1;
        mTrackingVideoView.start();
    }

    /**
     * IMA asks to load an ad
     */
    @Override
    public void loadAd(String url)
    {
        mTrackingVideoView.setVideoPath(url);
    }

    /**
     * IMA asks to stop ad
     */
    @Override
    public void stopAd()
    {
        mTrackingVideoView.stopPlayback();
    }

    /**
     * IMA asks to pause ad
     */
    @Override
    public void pauseAd()
    {
        mTrackingVideoView.pause();
    }

    /**
     * IMA asks to resume ad
     */
    @Override
    public void resumeAd()
    {
        mTrackingVideoView.start();
    }


    /**
     * add callback from IMA
     * @param videoAdPlayerCallback
     */
    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback)
    {
        // The callbacks are kept by the video view, so its playback events reach IMA without
        // passing through this holder.
        mTrackingVideoView.addCallback(videoAdPlayerCallback);
    }

    /**
     * remove callback from IMA
     * @param videoAdPlayerCallback
     */
    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback)
    {
        mTrackingVideoView.removeCallback(videoAdPlayerCallback);
    }

    /**
     * IMA asks for current position of ad and duration of ad
     */

    @Override
    public VideoProgressUpdate getAdProgress()
    {
        int duration = mTrackingVideoView.getDuration();
        // A duration of zero or less means the media is not prepared yet; no playhead update is
        // sent in that case.
        if (duration <= 0)
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;

        int position = mTrackingVideoView.getCurrentPosition();
        // Position and duration are in milliseconds, as VideoProgressUpdate expects.
        checkIsNewSecond(position);

        return new VideoProgressUpdate(position,duration);
    }

    /**
     * Starts at -1 so the first ready poll always reports, even at second 0.
     */
    int previousSecond=-1;
    private void checkIsNewSecond(int position)
    {

        // Example: positions 2000 to 2999 all give 2, so only the first of those polls calls the
        // listener; a seek back to 1500 gives 1 and reports again.
        int lastseconds = position/1000;
        if(lastseconds != previousSecond)
        {
            previousSecond =lastseconds;
            // setPlayheadUpdateMember must have been called before the first ready poll reaches
            // this call.
            playheadUpdateMember.onPlayheadUpdate(previousSecond);
        }
    }


    public ViewGroup getUiContainer()
    {
        return mAdUiContainer;
    }


    //END VideoAdPlayer interface


    //getters/setters
    public boolean ismIsContentPlaying() {
        return mIsContentPlaying;
    }

    public void pauseContent() {
        // Only records the position; the video view is not paused here.
        mSavedContentPosition = mTrackingVideoView.getCurrentPosition();
    }

    public void resumeContent()
    {
        mIsContentPlaying = true;
        // Returns content to the position saved by pauseContent or savePosition.
        mTrackingVideoView.seekTo(mSavedContentPosition);
    }

    public void play()
    {
        mTrackingVideoView.start();
    }

    public void savePosition()
    {
        pauseContent();
    }

    public int getSavedPosition()
    {
        return mSavedContentPosition;
    }

    public void setCompletionCallback(TrackingVideoView.TrackingVideoCallback callback)
    {
        mTrackingVideoView.setmCompleteCallback(callback);
    }

    public void resizeVideo() {

        if (getChildCount() > 0)
        {
            int containerWidth = getMeasuredWidth();
            int containerHeight = getMeasuredHeight();

            int newWidth,newHeight,newLeft,newRight,newTop,newBottom;

            int widthPx;
            int heightPx;
            View v;

            // Each visible child is checked in order; a hidden video view is skipped, and the loop
            // then reaches the ad UI container and breaks.
            for (int i = 0; i < getChildCount(); i++) {

                v = getChildAt(i);

                if(v.getVisibility() == View.VISIBLE)
                {
                    widthPx = v.getMeasuredWidth();
                    heightPx = v.getMeasuredHeight();


                    if(v instanceof TrackingVideoView)
                    {
                        int videoWidth = ((TrackingVideoView) v).getVideoWidth();
                        int videoHeight = ((TrackingVideoView) v).getVideoHeight();

                        if(videoWidth >0 && videoHeight >0)
                        {

                            // The container is fit against the full screen size in pixels, not
                            // against this layout's size.
                            DisplayMetrics met = getResources().getDisplayMetrics();
                            int screenWidth = met.widthPixels;
                            int screenHeight = met.heightPixels;
                            calculateDstRect(videoWidth,videoHeight,screenWidth,screenHeight,mAdUiContainer);
                        }

                        if(videoWidth<=0 || videoHeight <=0)
                        {
                            newWidth =widthPx;
                            newHeight = heightPx;
                        }
                        else
                        {
                            // Cross-multiplying compares aspect ratios without division; e.g.
                            // video 1920x1080 in a 1000x1000 view is wider, so newHeight =
                            // 1080*1000/1920 = 562 and newWidth = 1000.
                            if (videoWidth * heightPx > widthPx * videoHeight)
                            {
                                newHeight = videoHeight * widthPx / videoWidth;
                                newWidth = widthPx;
                            }
                            else if (videoWidth * heightPx < widthPx * videoHeight)
                            {
                                newWidth = videoWidth * heightPx / videoHeight;
                                newHeight = heightPx;
                            }
                            else
                            {
                                newWidth = widthPx;
                                newHeight = heightPx;
                            }
                        }

                        // centered bounds of the video; they are not applied to the view
                        newLeft = (containerWidth - newWidth) / 2;
                        newRight= newLeft+newWidth;

                        newTop = (containerHeight - newHeight) / 2;
                        newBottom  = newTop + newHeight;
                    }
                    else
                    {
                        // Children after the video view are not processed.
                        break;
                    }
                }
            }
        }
    }

    public void calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,View v) {
       // Example: source 1280x720 (aspect about 1.78) and screen 1080x1920 (aspect 0.5625) take
       // the first branch, giving width 1080 and height 1080/1.78, truncated to 607.
       float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;

        if (srcAspect > dstAspect) {
            // The view's existing layout params are changed in place, so the new size takes effect
            // on the container's next layout pass.
            v.getLayoutParams().width = dstWidth;
            v.getLayoutParams().height = (int) (dstWidth / srcAspect);
        } else {
            v.getLayoutParams().width = (int)(dstHeight * srcAspect);
            v.getLayoutParams().height = dstHeight;
        }
    }

    /**
     * Receives the whole-second updates from checkIsNewSecond.
     */
    private IPlayheadUpdate playheadUpdateMember;


    public void setPlayheadUpdateMember(IPlayheadUpdate playheadUpdateMember)
    {
        this.playheadUpdateMember = playheadUpdateMember;
    }



}
