package com.akamai.amp_yospace;

import android.app.Activity;

/**
 * The ExoAdapter that YospaceComponent links to its live session.
 */
public class ExoAdapterLive extends ExoAdapter {

    public ExoAdapterLive(Activity activity) {
        // Only the type differs from ExoAdapter; construction passes straight through.
        super(activity);
    }
}
