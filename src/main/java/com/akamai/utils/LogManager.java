package com.akamai.utils;

import android.util.Log;

/**
 * The library's log. Debug lines are written only while logging is enabled; errors always are. Every
 * written line is also kept in memory for the debug report (Utils.getLogLines).
 */
public class LogManager {

    /**
     * StringBuffer is synchronized, so lines logged from several threads do not interleave within
     * an append.
     */
    static final StringBuffer logLines = new StringBuffer();
    private static boolean logEnabled = false;

    /**
     * An app-supplied sink for log entries.
     */
    public interface Logs {
        void log(String entry);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
            keep("D", tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    public static void error(String tag, Throwable t) {
        error(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        // The stack trace is kept in memory as well, on the lines after the message.
        keep("E", tag, msg + "\n" + Log.getStackTraceString(t));
    }

    private static void keep(String level, String tag, String msg) {
        // For example, error("Poster", "x") keeps the line "E/Poster: x".
        logLines.append(level).append('/').append(tag).append(": ").append(msg).append('\n');
    }
}
