// Stand-in for the Google Cast framework's ExpandedControllerActivity: the full-screen remote controller, a plain activity.
package com.google.android.gms.cast.framework.media.widget;

import android.app.Activity;

public class ExpandedControllerActivity extends Activity {
}
