/*
 * Extends the Cast framework's ExpandedControllerActivity without adding or overriding any
 * behavior.
 */
package com.akamai.cast.activity;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class CastAmpExpandedControllerActivity extends ExpandedControllerActivity {
}
