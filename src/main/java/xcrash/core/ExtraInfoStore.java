package xcrash.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import xcrash.TombstoneManager;
import xcrash.core.upload.CrashRecordManager;
import xcrash.model.CrashFileInfo;

/**
 * The app's extra info of a crash: written into the crash log as the sections file_info and
 * file_name, and uploaded as that file name when the log is reported.
 */
public class ExtraInfoStore {
    private static final ExtraInfoStore instance = new ExtraInfoStore();
    /**
     * Null until removeExtraInfo is first called.
     */
    private String logPath;

    public static ExtraInfoStore getInstance() {
        return instance;
    }

    // a new crash log: extra info from now on goes into it
    public void removeExtraInfo(String logPath) {
        // Only switches the target log; nothing is deleted.
        this.logPath = logPath;
    }

    public void addExtraInfo(String info) {
        CrashFileInfo fileInfo = CrashRecordManager.getInstance().getFileInfo();
        // With no COS session, the name has no directory. For example, session "s1" at
        // 1700000000000 gives "s1/1700000000000_extraMessage.txt".
        String dir = fileInfo == null ? "" : fileInfo.getSessionId() + "/";
        // Each call appends a new file_info and file_name pair, in that order.
        TombstoneManager.appendSection(logPath, "file_info", info);
        TombstoneManager.appendSection(logPath, "file_name", dir + System.currentTimeMillis() + "_extraMessage.txt");
    }

    public void addExtraInfo(Context context, String info, String fileName) {
        // Saved under the last name part but uploaded under the full key: "s1/a.txt" is written as
        // a.txt in the cache folder.
        File file = save(context, new File(fileName).getName(), info);
        if (file != null) {
            CrashRecordManager.getInstance().uploadFile(file, fileName);
        }
    }

    // writes text to a file of that name in the cache folder; null on failure
    static File save(Context context, String name, String text) {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An existing file of that name is overwritten. A null text throws and is caught, so
            // null is returned.
            out.write(text.getBytes("UTF-8"));
            return file;
        } catch (Exception e) {
            Log.w("SYMonitorCrash", "save " + name + ": " + e);
            return null;
        }
    }
}
