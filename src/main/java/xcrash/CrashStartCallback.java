/*
 * Runs when the crash library starts handling a Java or native crash: it clears the ExtraInfoStore
 * entry for the log path, then notifies the optional CrashHandleCallback set on SYMonitorCrash.
 */
package xcrash;

import xcrash.core.ExtraInfoStore;

class CrashStartCallback implements ICrashCallback {
    final SdkInitCallback initCallback;

    CrashStartCallback(SdkInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onCrash(String logPath, String emergency) {
        ExtraInfoStore.getInstance().removeExtraInfo(logPath);
        if (this.initCallback.monitor.crashHandleCallback != null) {
            this.initCallback.monitor.crashHandleCallback.onCrashHandleStart();
        }
    }
}
