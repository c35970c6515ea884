package com.sy.perfermence.utils;

import android.util.Log;

/**
 * Debug log, on only after setDebug(true).
 */
public class LogUtil {
    public static boolean enabled = false;

    public static void log(String tag, String method, String msg) {
        if (enabled) {
            Log.d(tag, method + ": " + msg);
        }
    }
}
