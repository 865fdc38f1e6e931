// Stand-in for the Google Cast framework's NotificationOptions: the media notification's actions and target activity.
package com.google.android.gms.cast.framework.media;

import java.util.Arrays;
import java.util.List;

public class NotificationOptions {
    private List<String> actions;
    private int[] compatActionIndices;
    private String targetActivityClassName;

    @Override
    public String toString() {
        return "NotificationOptions{actions=" + actions + ", compact=" + Arrays.toString(compatActionIndices)
                + ", target=" + targetActivityClassName + "}";
    }

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        /**
         * Checks nothing, unlike the library's setActions, which rejects nulls, more than five
         * actions, more than three compact indices or an index out of range.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = actions;
            options.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
