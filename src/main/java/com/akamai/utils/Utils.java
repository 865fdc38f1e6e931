package com.akamai.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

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

    /**
     * @return true from Android 4.1 (API 16) on
     */
    public static boolean isAndroid41_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return true from Android 3.0 (API 11) on
     */
    public static boolean isAndroid30_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return true from Android 3.1 (API 12) on
     */
    public static boolean isAndroid31_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * @return true when both dates fall in the same second, or both are null
     */
    public static boolean equalDatesSecondLevel(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getTime() / 1000 == second.getTime() / 1000;
    }
}
