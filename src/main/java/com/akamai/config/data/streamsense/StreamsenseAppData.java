package com.akamai.config.data.streamsense;

import com.akamai.config.data.GenericData;

/**
 * The publisher and app that start comScore, under the keys publisherId, publisherSecret, appName
 * and appVersion.
 */
public class StreamsenseAppData extends GenericData {

    public String getPublisherId() {
        // The key must be spelled exactly as in the class comment for the app's value to be found.
        return getValue("publisherId");
    }

    public String getPublisherSecret() {
        return getValue("publisherSecret");
    }

    public String getAppName() {
        return getValue("appName");
    }

    public String getAppVersion() {
        return getValue("appVersion");
    }
}
