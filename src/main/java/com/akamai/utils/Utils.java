package com.akamai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Utils {

    private static final String TAG = "Utils";

    /**
     * The version of the core library, which every module should match.
     */
    private static final String CORE_VERSION = "6.111.e8";

    /**
     * Logs a warning when a module's version differs from the core library's.
     */
    public static void checkModuleVersion(String tag, String version) {
        // Only an exact string match passes; a null version, or one differing just in a suffix, is
        // logged.
        if (!CORE_VERSION.equals(version)) {
            LogManager.error(tag, "Module version " + version + " differs from the core version " + CORE_VERSION);
        }
    }

    /**
     * Throws with no message; returning the argument lets the check sit inside an assignment.
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static void tryRemoveFromParent(View view) {
        // A null view, a view with no parent or one whose parent is not a ViewGroup is left
        // untouched.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * @return true from Android 4.0 (API 14) on
     */
    public static boolean isAndroid40_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * @return true from Android 6.0 (API 23) on
     */
    public static boolean isAndroid6_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getApplicationName(Context context) {
        // String.valueOf turns a null label into the text "null" instead of returning null.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.error(TAG, e);
            // Callers get null when the package is not found; the error is logged first.
            return null;
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Forgets the log lines kept so far.
     */
    public static void resetLog() {
        // Clears the shared buffer in place instead of replacing it.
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
        // Truncating to whole seconds: 1000 ms and 1999 ms are equal, 999 ms and 1000 ms are not.
        return first.getTime() / 1000 == second.getTime() / 1000;
    }

    /**
     * @return the value of the class's static field as a string, or null if it cannot be read
     */
    public static String getFieldName(String className, String field) {
        try {
            // get(null) reads a static field; a missing class, a missing or non-public field or an
            // instance field ends in the catch and null. A field holding null gives the text
            // "null".
            return String.valueOf(Class.forName(className).getField(field).get(null));
        } catch (Exception e) {
            return null;
        }
    }

    public static class Time {

        /**
         * @param timeZone the time zone of the midnight; null for the local one
         */
        public static long getSecondsSinceMidnight(TimeZone timeZone) {
            Calendar now = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
            // Wall-clock time in that zone: 14:30:05 gives 14*3600 + 30*60 + 5 = 52205. On a
            // daylight-saving change day this differs from the elapsed seconds by an hour.
            return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        }

        public static long getSecondsSinceMidnightInLocalTimeZone() {
            return getSecondsSinceMidnight(null);
        }
    }
}
