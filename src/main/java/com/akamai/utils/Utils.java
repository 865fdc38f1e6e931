package com.akamai.utils;

import android.content.Context;
import android.provider.Settings;

public final class Utils {

    /**
     * Forgets the log lines kept so far.
     */
    public static void resetLog() {
        LogManager.logLines.setLength(0);
    }

    /**
     * @return the log lines kept since the last reset
     */
    public static String getLogLines() {
        return LogManager.logLines.toString();
    }

    /**
     * @return the device's Android id, which needs no permission
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
