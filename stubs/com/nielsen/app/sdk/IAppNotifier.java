// Stand-in for Nielsen AppSdk's IAppNotifier: the app's listener for the SDK's events (2000, 2001, 2002).
package com.nielsen.app.sdk;

public interface IAppNotifier
{
    void onAppSdkEvent(long timestamp, int code, String description);
}
