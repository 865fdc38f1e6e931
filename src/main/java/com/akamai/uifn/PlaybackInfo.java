/*
 * Holds a playback item's title, subtitle, small icon resource id and large bitmap for the
 * notification, filled through the nested Builder whose fields the constructor copies.
 */
package com.akamai.uifn;

import android.graphics.Bitmap;

import com.akamai.amp_ui_fn.R;

/**
 * Helper to build information of the playback item.
 */
public class PlaybackInfo {
    private String title;
    private String sub_title;
    private int    smallIcon;
    private Bitmap largeIcon;

    /**
     * Package-private, so code outside the package obtains instances through Builder.build.
     */
    PlaybackInfo(Builder builder) {
        title = builder.title;
        sub_title = builder.sub_title;
        smallIcon = builder.smallIcon;
        largeIcon = builder.largeIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return sub_title;
    }

    /**
     * Zero is treated as unset and falls back to the launcher icon, e.g. a Builder without
     * setSmallIcon yields R.mipmap.ic_launcher.
     */
    public int getSmallIcon() {
        return smallIcon != 0 ? smallIcon : R.mipmap.ic_launcher;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    /**
     * Setters return the builder for chaining; unset fields stay null or 0, and each build call
     * copies the current values into a new instance.
     */
    public static class Builder {
        private String title;
        private String sub_title;
        private int    smallIcon;
        private Bitmap largeIcon;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stores its argument as the subtitle.
         */
        public Builder setSubTitle(String title) {
            this.sub_title = title;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            this.smallIcon = icon;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public PlaybackInfo build() {
            return new PlaybackInfo(this);
        }
    }
}
