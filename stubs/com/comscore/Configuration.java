// Stand-in for comScore's configuration (5.x call shapes): the publisher clients added to it, logged.
package com.comscore;

import android.util.Log;

public class Configuration {
    private static final String TAG = "Configuration";

    public void addClient(PublisherConfiguration client) {
        Log.d(TAG, "addClient(" + client + ")");
    }
}
