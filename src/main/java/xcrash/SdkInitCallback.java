/*
 * Listener handed to ConfigManager.loadConfig that finishes SDK start-up and routes crash and ANR
 * files to report tasks. onInit configures xCrash with its callbacks and installs it only when
 * both crash switches are on. It then schedules a PendingCrashScanner three seconds later,
 * registers the activity lifecycle tracker and reports readiness to the caller. handleCrash and
 * handleAnr each check their ConfigManager switch, parse the file with TombstoneParser and queue a
 * CrashReportTask or AnrReportTask on WorkerPool. A parse failure still queues the task, with a
 * null map.
 */
package xcrash;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import xcrash.callback.CrashCallbackListener;
import xcrash.core.AppInfoProvider;
import xcrash.core.ConfigManager;
import xcrash.core.WorkerPool;

class SdkInitCallback implements CrashCallbackListener {
    final Application application;
    final SYMonitorCrashCallBack callBack;
    final SYMonitorCrash monitor;

    SdkInitCallback(SYMonitorCrash monitor, Application application, SYMonitorCrashCallBack callBack) {
        this.monitor = monitor;
        this.application = application;
        this.callBack = callBack;
    }

    @Override
    public void onInit() {
        CrashStartCallback crashStartCallback = new CrashStartCallback(this);
        AnrFastCallback anrFastCallback = new AnrFastCallback(this);
        Log.d("SYMonitorCrash", "SYMonitorCrash SDK init: start");
        XCrash.InitParameters params = new XCrash.InitParameters();
        // Rethrow is on for Java, native and ANR, so xCrash passes each crash on after logging it.
        // At most 10 logs are kept per kind, in the app cache directory, and no thread dumps or
        // placeholder files are made.
        params.setAppVersion(AppInfoProvider.getAppInfo(application)).setJavaRethrow(true).setJavaLogCountMax(10).setJavaDumpAllThreadsCountMax(0).setNativeRethrow(true).setNativeLogCountMax(10).setNativeDumpAllThreadsCountMax(0).setAnrCheckProcessState(false).setAnrRethrow(true).setAnrLogCountMax(10).setPlaceholderCountMax(0).setPlaceholderSizeKb(512)
                .setLogDir(application.getCacheDir().getAbsolutePath()).setJavaCallback(crashStartCallback).setNativeCallback(crashStartCallback).setAnrFastCallback(anrFastCallback).setLogFileMaintainDelayMs(1000);
        // the crash handler is installed only when both switches are on
        if (ConfigManager.getInstance().isCrashEnabled() && ConfigManager.getInstance().isNativeEnabled()) {
            XCrash.init(application, params);
        }
        Log.d("SYMonitorCrash", "SYMonitorCrash SDK init: end");
        // The leftover-file scan runs on a new single-thread scheduler whether or not xCrash was
        // installed above.
        Executors.newScheduledThreadPool(1).schedule(new PendingCrashScanner(this), 3L, TimeUnit.SECONDS);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(monitor.mLifecycleCallback);
        }
        if (callBack != null) {
            callBack.crashCallBack("", "", ConfigManager.getInstance().isSdkReady());
        }
    }

    @Override
    public void onRelease() {
    }

    final void handleCrash(Context context, String fileName, String emergency, SYMonitorCrashCallBack callBack) {
        // With crash reporting off the file is left on disk, unlike handleAnr, which deletes it.
        if (!ConfigManager.getInstance().isCrashEnabled()) {
            return;
        }
        Map<String, String> crashInfo = null;
        try {
            // A parse failure leaves crashInfo null; the task is still queued with it.
            crashInfo = TombstoneParser.parse(fileName, emergency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WorkerPool.getInstance().enqueue(new CrashReportTask(this, fileName, crashInfo, context, emergency));
        } catch (Exception ex) {
            Log.w("SYMonitorCrash", "outside error:" + ex.toString());
        }
    }

    final void handleAnr(Context context, String fileName, String emergency) {
        if (!ConfigManager.getInstance().isAnrEnabled()) {
            // A disabled ANR switch still deletes the file through TombstoneManager, so it is not scanned
            // again.
            TombstoneManager.deleteTombstone(fileName);
            return;
        }
        Map<String, String> crashInfo = null;
        try {
            crashInfo = TombstoneParser.parse(fileName, emergency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WorkerPool.getInstance().enqueue(new AnrReportTask(this, fileName, crashInfo, context));
        } catch (Exception ex) {
            Log.w("SYMonitorCrash", "anr outside error:" + ex.toString());
        }
    }
}
