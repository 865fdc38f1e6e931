package com.akamai.uitv;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsInfo;

/**
 * Full-screen ad overlay showing the ad title, a per-second "Video will start/continue in N
 * seconds" countdown and the "N of M" position in the break.
 */
public class AdsUIContainer extends RelativeLayout implements
        MediaControlBarManager.StopCountDownProgress {

    private TextView titleView;
    private TextView countdown;
    private TextView adNumber;
    private AdsInfo currentAd;
    /**
     * Seconds still to show; loaded from the ad length and decremented once per updateTimer call.
     */
    private int counter = 0;
    private long updateRate = 1000;

    private Handler mHandler;
    private Runnable mRunnable;

    public AdsUIContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.amp_ui_cont, this, true);

        // Set hidden by default
        this.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.ad_title);
        countdown = (TextView) findViewById(R.id.ad_countdown);
        adNumber = (TextView) findViewById(R.id.ad_number);
        // Created on the constructing thread, so countdown ticks run on that thread's looper (the
        // UI thread when inflated from a layout).
        mHandler = new Handler();
    }

    public void setCurrentAd(AdsInfo ad) {
        currentAd = ad;
        if (currentAd != null) {
            // A null ad leaves counter at its old value; updateTimer still stops because it
            // returns early on a null ad.
            counter = currentAd.length;
        }
    }

    public void setAdNumber() {
        int position = 1;
        // Without an ad the label falls back to "1 of 1".
        int total = 1;

        if (currentAd != null) {
            position = currentAd.positionInAdBreak;
            total = currentAd.adBreakTotal;
        }
        String value = position + " of " + total;
        adNumber.setText(value);
    }

    public void showUI(boolean show) {
        if (show) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Fire when ad Started event is received
     */
    public void adStarted(AdsInfo ad) {
        // show the ui container
        showUI(true);

        // set the current ad and the duration
        setCurrentAd(ad);

        // update the timer so will move to the next second
        updateTimer();

        // Set the Ad Counter (1 of 3 for example)
        setAdNumber();
    }

    public void adEnded() {
        // hide the ui container
        showUI(false);

        // set the current ad to null
        setCurrentAd(null);

        // stop count down
        stopCountdown();
    }

    /**
     * Restart the count down, ticking once per update interval until it reaches zero
     */
    public void resetCountDown() {

        // Cancel any pending tick first so repeated resets never run two countdowns at once.
        destroyRunnable();

        mRunnable = new Runnable() {
            @Override
            public void run() {

                updateTimer();

                // Reschedules itself only while seconds remain; once counter reaches 0 the chain
                // ends on its own.
                if (counter > 0) {
                    mHandler.postDelayed(this, updateRate);
                }
            }
        };

        // schedule the first tick
        mHandler.postDelayed(mRunnable, updateRate);

    }

    /**
     * update the countdown with the new UI/Text - handle preRoll/midRoll
     */
    public void updateTimer() {
        // Nothing is shown at zero, so a 3-second ad displays 3, 2, 1 and then stops.
        if (currentAd == null || counter <= 0) {
            return;
        }

        String text = "";

        if (AdPosition.PREROLL == currentAd.adPosition) {
            text = "Video will start in %d seconds";
        } else {
            text = "Video will continue in %d seconds";
        }

        countdown.setText(String.format(text, counter));
        // The decrement comes after display, so the first call shows the full ad length.
        counter--;
    }

    /**
     * stop the timer
     */
    @Override
    public void stopCountdown() {
        destroyRunnable();
    }

    private void destroyRunnable() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            // Cleared so a later destroyRunnable call is a no-op until resetCountDown schedules
            // again.
            mRunnable = null;

        }
    }

}
