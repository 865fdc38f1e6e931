// Stand-in for the Google Cast framework's CastContext: reads the app's options provider from the manifest, holds the session manager and the cast state (no devices until a session starts).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One session manager is held, and only sessions change the cast state: nothing discovers devices,
 * so the state stays NO_DEVICES_AVAILABLE until a session starts.
 */
public class CastContext {
    private static final String TAG = CastContext.class.getSimpleName();
    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        Log.d(TAG, "options: " + readOptions(appContext));
    }

    /** One instance per application. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new instance replaces the shared one whenever the application context differs, and
        // there is no check that the call comes from the main thread, which the library requires.
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            sharedInstance = new CastContext(appContext);
        }
        return sharedInstance;
    }

    private static CastOptions readOptions(Context context) {
        String providerName = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                providerName = metaData.getString(OPTIONS_PROVIDER_KEY);
            }
            if (providerName == null) {
                throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot use the options provider " + providerName, e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        Log.d(TAG, "addCastStateListener: " + listener);
        castStateListeners.add(listener);
    }

    public int getCastState() {
        return castState;
    }

    void setCastState(int state) {
        if (state == castState) {
            return;
        }
        castState = state;
        Log.d(TAG, "cast state: " + CastState.toString(state));
        for (CastStateListener listener : castStateListeners) listener.onCastStateChanged(state);
    }

    /** The volume keys set the connected device's volume. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        CastSession session = sessionManager.getCurrentCastSession();
        int keyCode = event.getKeyCode();
        boolean volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if (!volumeKey || session == null || !session.isConnected()) {
            Log.d(TAG, "onDispatchVolumeKeyEventBeforeJellyBean: key " + keyCode + " not for a device");
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.05 : -0.05;
            // The volume is clamped to 0..1 in a field of the session only; no command reaches a
            // device.
            session.volume = Math.max(0, Math.min(1, session.volume + step));
        }
        Log.d(TAG, "onDispatchVolumeKeyEventBeforeJellyBean: " + session + " volume " + session.volume);
        return true;
    }
}
