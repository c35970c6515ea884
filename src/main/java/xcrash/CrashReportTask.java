/*
 * Runnable queued by SdkInitCallback.handleCrash to turn one parsed crash record into a report.
 * ANR files, recognised by "anr" in the file name, are sent as an ANR error message when the ANR
 * switch is on and are deleted in either case. Other files first have any extra-info text saved
 * through ExtraInfoStore and are then handed to ConfigManager.report together with the emergency
 * text.
 */
package xcrash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import xcrash.core.ConfigManager;
import xcrash.core.ExtraInfoStore;

class CrashReportTask implements Runnable {
    final Context context;
    final Map crashInfo;
    final String fileName;
    final String emergency;
    final SdkInitCallback initCallback;

    CrashReportTask(SdkInitCallback initCallback, String fileName, Map crashInfo, Context context, String emergency) {
        this.initCallback = initCallback;
        this.fileName = fileName;
        this.crashInfo = crashInfo;
        this.context = context;
        this.emergency = emergency;
    }

    @Override
    public void run() {
        if (this.fileName.contains("anr")) {
            if (!ConfigManager.getInstance().isAnrEnabled()) {
                TombstoneManager.deleteTombstone(this.fileName);
                return;
            }
            try {
                String otherThreads = (String) this.crashInfo.get("other threads");
                if (!TextUtils.isEmpty(otherThreads)) {
                    this.initCallback.monitor.sendErrorMessage(this.context, "ANR_EXCEPTION", "ANR_ANDROID_EXCEPTION", otherThreads, "10");
                }
                // The file is deleted only after sending; an exception before this point leaves it
                // for a later PendingCrashScanner pass.
                TombstoneManager.deleteTombstone(this.fileName);
                return;
            } catch (Exception eE) {
                Log.w("SYMonitorCrash", "error:" + eE.toString());
                return;
            }
        }
        String extraInfo = (String) this.crashInfo.get("file_info");
        String extraFileName = (String) this.crashInfo.get("file_name");
        // The info text and its file name must both be non-empty, and both are trimmed before they
        // are stored.
        if (!TextUtils.isEmpty(extraInfo) && !TextUtils.isEmpty(extraFileName)) {
            ExtraInfoStore.getInstance().addExtraInfo(this.context, extraInfo.trim(), extraFileName.trim());
        }
        ConfigManager.getInstance().report(this.context, this.crashInfo, this.fileName, this.emergency, true);
    }
}
