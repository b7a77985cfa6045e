/*
 * Writes Android log messages at debug, info, verbose, error and warning levels, all gated by one
 * process-wide static switch. Each level has an overload that uses a fixed default tag and one
 * that takes the caller's tag, and every message gets a bracketed level marker as a prefix.
 */
package com.dw.utils.mgr;

import android.util.Log;

public class DwLogger {
    private static final String DEFAULT_TAG = "DwLogger";
    /**
     * Starts false, so every logging call below does nothing until setDebugMode(true) runs; a
     * change affects all callers at once.
     */
    private static boolean isDebugMode = false;


    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public static void setDebugMode(boolean isDebugMode) {
        DwLogger.isDebugMode = isDebugMode;
    }

    public static void d(Object message) {
        // The check comes first, so a disabled call never builds the string; when enabled,
        // concatenation prints a null message as "null".
        if(isDebugMode) {
            Log.d(DEFAULT_TAG, "[DwLogger_D] : " + message);
        }
    }
    public static void d(String tag, Object message) {
        if(isDebugMode) {
            Log.d(tag, "[DwLogger_D] : " + message);
        }
    }
    public static void i(Object message) {
        if(isDebugMode) {
            Log.i(DEFAULT_TAG, "[DwLogger_I] : " + message);
        }
    }
    public static void i(String tag, Object message) {
        if(isDebugMode) {
            Log.i(tag, "[DwLogger_I] : " + message);
        }
    }
    public static void v(Object message) {
        if(isDebugMode) {
            Log.v(DEFAULT_TAG, "[DwLogger_V] : " + message);
        }
    }
    public static void v(String tag, Object message) {
        if(isDebugMode) {
            Log.v(tag, "[DwLogger_V] : " + message);
        }
    }
    public static void e(Object message) {
        if(isDebugMode) {
            Log.e(DEFAULT_TAG, "[DwLogger_E] : " + message);
        }
    }
    public static void e(String tag, Object message) {
        if(isDebugMode) {
            Log.e(tag, "[DwLogger_E] : " + message);
        }
    }
    public static void w(Object message) {
        if(isDebugMode) {
            Log.w(DEFAULT_TAG, "[DwLogger_W] : " + message);
        }
    }
    public static void w(String tag, Object message) {
        if(isDebugMode) {
            Log.w(tag, "[DwLogger_W] : " + message);
        }
    }
}
