// Stand-in for Nielsen's AppSdk (DCR measurement): logs each call it gets, keeps its ids and opt-out state, measures nothing.
package com.nielsen.app.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AppSdk
{
    private static final String TAG = "AppSdk";

    private static final int EVENT_INITIATE = 2000;
    private static final int EVENT_STARTUP = 2001;
    private static final int EVENT_SHUTDOWN = 2002;

    private final Context context;
    private final IAppNotifier notifier;
    private final String nielsenId = UUID.randomUUID().toString();
    private boolean valid;
    private boolean optedOut;
    private String lastError;
    private String lastEvent;

    public AppSdk(Context context, String config, IAppNotifier notifier)
    {
        this.context = context;
        this.notifier = notifier;
        received("AppSdk(" + config + ")");
        try
        {
            new JSONObject(config);
            start();
        }
        catch (JSONException e)
        {
            lastError = e.getMessage();
        }
    }

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier)
    {
        this.context = context;
        this.notifier = notifier;
        received("AppSdk(" + config + ")");
        start();
    }

    private void start()
    {
        valid = true;
        notifyApp(EVENT_INITIATE, "initiate");
        notifyApp(EVENT_STARTUP, "startup");
    }

    /** Events reach the app later on the main thread, as from a running SDK. */
    private void notifyApp(final int code, final String description)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                notifier.onAppSdkEvent(System.currentTimeMillis(), code, description);
            }
        });
    }

    /**
     * Each SDK call only logs itself and becomes the last event; nothing is measured or sent,
     * unlike the real SDK.
     */
    private void received(String call)
    {
        Log.d(TAG, call);
        lastEvent = call;
    }

    public static String getMeterVersion()
    {
        Log.d(TAG, "getMeterVersion()");
        // A fixed string, not a version reported by a meter.
        return "stand-in";
    }

    public boolean isValid()
    {
        Log.d(TAG, "isValid()");
        return valid;
    }

    public String getLastError()
    {
        Log.d(TAG, "getLastError()");
        return lastError;
    }

    public String getLastEvent()
    {
        Log.d(TAG, "getLastEvent()");
        return lastEvent;
    }

    public String getNielsenId()
    {
        Log.d(TAG, "getNielsenId()");
        return nielsenId;
    }

    public String getDeviceId()
    {
        Log.d(TAG, "getDeviceId()");
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The URL that turns the current choice over: opt out while in, opt in while out. */
    public String userOptOutURLString()
    {
        Log.d(TAG, "userOptOutURLString()");
        return optedOut ? "nielsenappsdk://0" : "nielsenappsdk://1";
    }

    public void userOptOut(String optOutUrl)
    {
        received("userOptOut(" + optOutUrl + ")");
        if ("nielsenappsdk://1".equals(optOutUrl)) optedOut = true;
        else if ("nielsenappsdk://0".equals(optOutUrl)) optedOut = false;
    }

    /**
     * The flag is only logged; the real SDK stops measuring while it is true.
     */
    public void appDisableApi(boolean disable)
    {
        received("appDisableApi(" + disable + ")");
    }

    public void play(String channelInfo)
    {
        received("play(" + channelInfo + ")");
    }

    public void loadMetadata(String metadata)
    {
        received("loadMetadata(" + metadata + ")");
    }

    public void loadMetadata(JSONObject metadata)
    {
        received("loadMetadata(" + metadata + ")");
    }

    public void setPlayheadPosition(long playhead)
    {
        received("setPlayheadPosition(" + playhead + ")");
    }

    public void sendID3(String id3)
    {
        received("sendID3(" + id3 + ")");
    }

    public void stop()
    {
        received("stop()");
    }

    public void end()
    {
        received("end()");
    }

    public void close()
    {
        received("close()");
        valid = false;
        notifyApp(EVENT_SHUTDOWN, "shutdown");
    }
}
