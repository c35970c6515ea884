package com.taldalia.sdk.log;

import android.util.Log;

/** Stand-in for the TaldaLia host SDK's log. */
public class TaldaLiaLog {
    private static final String TAG = "TaldaLiaSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
