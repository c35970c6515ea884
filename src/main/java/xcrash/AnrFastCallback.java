/*
 * Passes an ANR notification from the crash library to SdkInitCallback.handleAnr, using the
 * application's base context, so that the ANR file is parsed and queued for reporting.
 */
package xcrash;

import android.util.Log;

class AnrFastCallback implements ICrashCallback {
    final SdkInitCallback initCallback;

    AnrFastCallback(SdkInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onCrash(String fileName, String emergency) {
        Log.d("SYMonitorCrash", "anrFastCallback is called");
        this.initCallback.handleAnr(this.initCallback.application.getBaseContext(), fileName, emergency);
    }
}
