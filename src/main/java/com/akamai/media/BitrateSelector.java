package com.akamai.media;

import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.PositionResult;
import com.akamai.media.hls.VariantItem;
import com.akamai.utils.LogManager;

/**
 * Chooses the variant an HlsClient loads, by index into its variants (ascending bitrates): the
 * starting one, the one the measured bandwidth calls for, or the one asked for by hand.
 */
public class BitrateSelector {
    private static final String TAG = "BitrateSelector";

    private final HlsClient mHlsClient;
    /**
     * Must be in ascending bitrate order, because highestBelow stops at the first variant that is
     * not below its limits.
     */
    private final VariantItem[] mVariants;
    private int mMaxBitrate;
    private final int mStartingAlgorithm;
    private final int mStartingBitrate;
    private boolean mManualSwitching = false;
    /** Variant in play, -1 before the start. */
    private int mCurrent = -1;
    /** Variant asked for by hand and not switched to yet, or -1. */
    private int mRequested = -1;
    /** Variant the needed switch goes to. */
    private int mTarget = -1;

    /**
     * @param startingAlgorithm 1 starts with the playlist's first variant, 0 with the highest below
     *                          both startingBitrate and maxBitrate
     */
    public BitrateSelector(HlsClient hlsClient, VariantItem[] variants, int maxBitrate, int startingAlgorithm,
                           int startingBitrate) {
        mHlsClient = hlsClient;
        mVariants = variants;
        mMaxBitrate = maxBitrate;
        mStartingAlgorithm = startingAlgorithm;
        mStartingBitrate = startingBitrate;
    }

    /**
     * @return the index of the variant to start with, which becomes the one in play
     */
    public synchronized int getStartingBitrate() {
        if (mStartingAlgorithm == VideoPlayerView.HLS_STARTING_ALGORITHM_APPLE) {
            mCurrent = mHlsClient.getFirstVariantIndex();
        } else {
            mCurrent = highestBelow(mStartingBitrate);
        }
        return mCurrent;
    }

    /**
     * A variant asked for by hand wins; otherwise, unless switching is manual, the bandwidth picks
     * the highest variant below both it and the maximum bitrate.
     *
     * @param bandwidth measured bandwidth in bits per second
     */
    public synchronized boolean isBitrateSwitchNeeded(String segmentUrl, int bandwidth) {
        int target = mRequested;
        // Manual switching blocks only the bandwidth choice, so a variant asked for by hand still
        // switches.
        if (target < 0 && !mManualSwitching) {
            target = highestBelow(bandwidth);
        }
        if (target < 0 || target == mCurrent) {
            return false;
        }
        // Kept for doSwitchBitrate, which switches to mTarget and so should follow a true result
        // from here.
        mTarget = target;
        return true;
    }

    /**
     * Restarts the client on the variant isBitrateSwitchNeeded chose, at the position given or else
     * at the position of the segment in play.
     */
    public synchronized void doSwitchBitrate(String segmentUrl, int position) {
        // A negative position means unknown. It is then looked up from the segment in play, and
        // stays -1 when the client does not know that segment.
        if (position < 0) {
            PositionResult segment = mHlsClient.getPosition(segmentUrl, 0);
            position = segment != null ? segment.getPositionInDVR() : -1;
        }
        LogManager.log(TAG, "Switching from variant " + mCurrent + " to " + mTarget + " at " + position);
        // Cleared only when the request was the target, so a request made after
        // isBitrateSwitchNeeded waits for the next check.
        if (mRequested == mTarget) {
            mRequested = -1;
        }
        mCurrent = mTarget;
        mHlsClient.stop(false);
        mHlsClient.start(mCurrent, -1, -1, position, true);
    }

    public synchronized void setManualBitrateSwitching(boolean manual) {
        mManualSwitching = manual;
    }

    public synchronized void switchBitrateUp() {
        // Steps on from a pending request if there is one, so repeated calls climb before any
        // switch happens. With current 2, two calls request 4 if both are below the maximum.
        int next = (mRequested >= 0 ? mRequested : mCurrent) + 1;
        if (next < mVariants.length && mVariants[next].getBitrate() < mMaxBitrate) {
            mRequested = next;
        }
    }

    public synchronized void switchBitrateDown() {
        // Before the start and with no request, -1 - 1 gives -2, so nothing is requested.
        int previous = (mRequested >= 0 ? mRequested : mCurrent) - 1;
        if (previous >= 0) {
            mRequested = previous;
        }
    }

    /**
     * A variant in play at or above the new maximum is replaced by the highest below it.
     */
    public synchronized void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
        if (mCurrent >= 0 && mVariants[mCurrent].getBitrate() >= maxBitrate) {
            // Integer.MAX_VALUE takes bandwidth out of the choice, leaving only the new maximum.
            // The switch happens on the next isBitrateSwitchNeeded.
            mRequested = highestBelow(Integer.MAX_VALUE);
        }
    }

    public synchronized void setBitrateToPlay(int index) {
        // Out-of-range indexes and variants at or above the maximum are refused, and any earlier
        // request is kept.
        if (index >= 0 && index < mVariants.length && mVariants[index].getBitrate() < mMaxBitrate) {
            mRequested = index;
        } else {
            LogManager.error(TAG, "No variant " + index + " below the max bitrate");
        }
    }

    /**
     * @return the index of the variant in play, -1 before the start
     */
    public synchronized int getCurrentBitrate() {
        return mCurrent;
    }

    // The lowest variant when none is below.
    private int highestBelow(int bitrate) {
        // Starts at 0, so the lowest variant is chosen even when none fits. An empty array also
        // gives 0.
        int index = 0;
        for (int i = 0; i < mVariants.length; i++) {
            // With variants of 400k, 800k and 1.6M and a limit of 1M, the loop breaks at 1.6M and
            // returns 1.
            if (mVariants[i].getBitrate() < bitrate && mVariants[i].getBitrate() < mMaxBitrate) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }
}
