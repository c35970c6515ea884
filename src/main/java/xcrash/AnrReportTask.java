/*
 * Runnable queued by SdkInitCallback.handleAnr on WorkerPool to report one parsed ANR record. Only
 * file names containing "anr" are handled: the "other threads" text, when present, goes out
 * through SYMonitorCrash.sendErrorMessage at level "10", and the file is then deleted through
 * TombstoneManager. Any exception, including one from a null crashInfo left by a failed parse, is
 * logged as a warning.
 */
package xcrash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

class AnrReportTask implements Runnable {
    final Context context;
    final Map crashInfo;
    final String fileName;
    final SdkInitCallback initCallback;

    AnrReportTask(SdkInitCallback initCallback, String fileName, Map crashInfo, Context context) {
        this.initCallback = initCallback;
        this.fileName = fileName;
        this.crashInfo = crashInfo;
        this.context = context;
    }

    @Override
    public void run() {
        if (this.fileName.contains("anr")) {
            try {
                String otherThreads = (String) this.crashInfo.get("other threads");
                if (!TextUtils.isEmpty(otherThreads)) {
                    this.initCallback.monitor.sendErrorMessage(this.context, "ANR_EXCEPTION", "ANR_ANDROID_EXCEPTION", otherThreads, "10");
                }
                // Deletion comes after sending, so an exception while reading or sending leaves
                // the file on disk.
                TombstoneManager.deleteTombstone(this.fileName);
            } catch (Exception eE) {
                Log.w("SYMonitorCrash", "anr error:" + eE.toString());
            }
        }
    }
}
