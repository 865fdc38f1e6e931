// Stand-in for the Google Cast framework's CastMediaOptions: image picker, notification options, expanded controller.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker imagePicker;
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    @Override
    public String toString() {
        return "CastMediaOptions{" + imagePicker + ", " + notificationOptions + ", expanded=" + expandedControllerActivityClassName + "}";
    }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) {
            options.imagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        /**
         * Returns the builder's single object, so setter calls made after build still change it;
         * the library's Builder makes a new object in build.
         */
        public CastMediaOptions build() {
            return options;
        }
    }
}
