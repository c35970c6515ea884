package com.torsatro.qcfx.common.utils;

import android.util.Log;

/**
 * Every line uses the tag QCFX_LOG, so one logcat filter shows them all.
 */
public class LogUtils {
    private static final String TAG = "QCFX_LOG";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
