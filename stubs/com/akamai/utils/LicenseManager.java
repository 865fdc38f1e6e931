// Stand-in for the library's licence check. No licence key can be made here, so every licence is
// refused and no licence package or expiry date is known.
package com.akamai.utils;

import android.content.Context;
import android.util.Log;

import java.util.Date;

public final class LicenseManager {

    private static final String TAG = "LicenseManager";

    public LicenseManager(Context context) {
        Log.i(TAG, "LicenseManager(" + (context == null ? null : context.getPackageName()) + ")");
    }

    public boolean isLicenseValid(String license) {
        Log.i(TAG, "isLicenseValid(" + license + "): refused");
        return false;
    }

    public String getLicensePackageName() {
        Log.i(TAG, "getLicensePackageName()");
        return null;
    }

    public Date getLicenseExpirationDate() {
        Log.i(TAG, "getLicenseExpirationDate()");
        return null;
    }
}
