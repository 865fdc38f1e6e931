// Stand-in for the FreeWheel AdManager SDK's AdManager: the entry point; it makes ad contexts for a network.
package tv.freewheel.ad;

import android.content.Context;
import android.util.Log;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {

    private static final String TAG = "AdManager";

    private int networkId;

    private AdManager() {
    }

    public static IAdManager getInstance(Context context) {
        Log.i(TAG, "getInstance");
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        Log.i(TAG, "setNetwork " + networkId);
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        Log.i(TAG, "newContext for network " + networkId);
        return new AdContext();
    }
}
