package xcrash.core;

import android.content.Context;

import java.io.File;

import app.monitor.ShellUtils;

/**
 * A logcat capture saved to a file; its path stays set until the file is uploaded.
 */
public class LogcatCollector {
    private static final LogcatCollector instance = new LogcatCollector();
    /**
     * An empty string means no capture is pending; ParamCollector checks for that.
     */
    private volatile String logPath = "";

    public static LogcatCollector getInstance() {
        return instance;
    }

    public void captureLogcat(Context context) {
        // "-d -t 500" dumps the last 500 lines and returns. If saving fails, the previous path is
        // kept.
        File file = ExtraInfoStore.save(context, System.currentTimeMillis() + "_logcat.txt", ShellUtils.exec("logcat -d -t 500"));
        if (file != null) {
            logPath = file.getAbsolutePath();
        }
    }

    /**
     * Pass "" to mark that no capture is pending.
     */
    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getLogPath() {
        return logPath;
    }
}
