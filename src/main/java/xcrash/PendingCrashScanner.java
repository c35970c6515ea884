package xcrash;

import java.io.File;

/**
 * Sends every file listed by TombstoneManager.getAllTombstones() through handleCrash with no emergency text.
 */
class PendingCrashScanner implements Runnable {
    final SdkInitCallback initCallback;

    PendingCrashScanner(SdkInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void run() {
        for (File file : TombstoneManager.getAllTombstones()) {
            this.initCallback.handleCrash(this.initCallback.application.getBaseContext(), file.getAbsolutePath(), null, this.initCallback.callBack);
        }
    }
}
