/*
 * Maps each overlay control to a drawable resource id from this module, one static getter per
 * icon, so the overlay picks all its images through one class. The Big getters are the variants
 * FNPlayerControlsOverlay uses in fullscreen, and the inactive skip-forward icons are passed
 * alongside the active ones for the skip button's disabled look.
 */
package com.akamai.uifn;

import com.akamai.amp_ui_fn.R;

class IconsProvider {

    static int getPlayIcon() {
        return R.drawable.play;
    }

    static int getPauseIcon() {
        return R.drawable.pause;
    }

    static int getReplayIcon() {
        return R.drawable.replay;
    }

    static int getSkipFwdIcon() {
        return R.drawable.rotate_right;
    }

    static int getSkipFwdInactiveIcon() {
        return R.drawable.rotate_right_inactive;
    }

    static int getSkipBwdIcon() {
        return R.drawable.rotate_left;
    }

    static int getPlayIconBig() {
        return R.drawable.play_big;
    }

    static int getPauseIconBig() {
        return R.drawable.pause_big;
    }

    static int getReplayIconBig() {
        return R.drawable.replay_big;
    }

    static int getSkipFwdIconBig() {
        return R.drawable.rotate_right_big;
    }

    static int getSkipFwdInactiveIconBig() {
        return R.drawable.rotate_right_inactive_big;
    }

    static int getSkipBwdIconBig() {
        return R.drawable.rotate_left_big;
    }

    static int getVolumeOnIcon() {
        return R.drawable.volume_high;
    }

    static int getVolumeOffIcon() {
        return R.drawable.volume_off;
    }

    static int getFullscreenCollapseIcon() {
        return R.drawable.fullscreen_exit;
    }

    static int getFullscreenExpandIcon() {
        return R.drawable.fullscreen;
    }

    static int getCcOnIcon() {
        return R.drawable.closed_caption;
    }

    static int getCcOffIcon() {
        return R.drawable.closed_caption_off;
    }

    static int getNavigateBackIcon() {
        return R.drawable.chevron_left;
    }

    static int getCloseIcon() {
        return R.drawable.close;
    }
    /**
     * Unlike the other getters, which are package-private, this one is public, so code outside the
     * package can also read the share icon.
     */
    static public int getShareIcon() {
        return R.drawable.share_variant;
    }

    static int getSkipPreviousIcon() {
        return R.drawable.skip_previous;
    }

    static int getSkipNextIcon() {
        return R.drawable.skip_next;
    }
}
