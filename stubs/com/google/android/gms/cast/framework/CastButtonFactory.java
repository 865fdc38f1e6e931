// Stand-in for the Google Cast framework's CastButtonFactory: sets up a cast button or a cast menu item.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private static final String TAG = CastButtonFactory.class.getSimpleName();

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Only logs; Cast sets its route selector.
        Log.d(TAG, "setUpMediaRouteButton: " + button);
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        Log.d(TAG, "setUpMediaRouteButton: menu item " + menuResourceId + " -> " + item);
        return item;
    }
}
