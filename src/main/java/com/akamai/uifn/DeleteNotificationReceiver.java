/*
 * On receiving its broadcast, unbinds and stops the background playback service through the shared
 * AudioServiceManager, but only after the player instance has been marked destroyed; otherwise it
 * does nothing.
 */
package com.akamai.uifn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioServiceManager.getAudioServiceManager().isPlayerInstanceDestroyed()) {
            AudioServiceManager.getAudioServiceManager().unbindAudioService();
        }
    }
}
