// Stand-in for comScore's PublisherConfiguration (5.x call shapes): a publisher's id, secret and app name/version.
package com.comscore;

import android.util.Log;

public class PublisherConfiguration {
    private final String publisherId;
    private final String publisherSecret;
    private final String applicationName;
    private final String applicationVersion;

    private PublisherConfiguration(Builder b) {
        publisherId = b.publisherId;
        publisherSecret = b.publisherSecret;
        applicationName = b.applicationName;
        applicationVersion = b.applicationVersion;
    }

    @Override
    public String toString() {
        return "PublisherConfiguration{publisherId=" + publisherId + ", publisherSecret=" + publisherSecret
                + ", applicationName=" + applicationName + ", applicationVersion=" + applicationVersion + "}";
    }

    public static class Builder {
        private static final String TAG = "Builder";
        private String publisherId;
        private String publisherSecret;
        private String applicationName;
        private String applicationVersion;

        public Builder publisherId(String publisherId) {
            Log.d(TAG, "publisherId(" + publisherId + ")");
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            Log.d(TAG, "publisherSecret(" + publisherSecret + ")");
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder applicationName(String applicationName) {
            Log.d(TAG, "applicationName(" + applicationName + ")");
            this.applicationName = applicationName;
            return this;
        }

        public Builder applicationVersion(String applicationVersion) {
            Log.d(TAG, "applicationVersion(" + applicationVersion + ")");
            this.applicationVersion = applicationVersion;
            return this;
        }

        public PublisherConfiguration build() {
            Log.d(TAG, "build()");
            return new PublisherConfiguration(this);
        }
    }
}
