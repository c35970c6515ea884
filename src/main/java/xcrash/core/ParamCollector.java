package xcrash.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

import xcrash.core.upload.CrashRecordManager;

/**
 * Custom error events (Lua errors, ANRs) sent to the crash server, with a pending logcat capture.
 */
public class ParamCollector {
    private static final ParamCollector instance = new ParamCollector();

    public static ParamCollector getInstance() {
        return instance;
    }

    public void addParam(Context context, String category, String key, String message, String level) {
        try {
            JSONObject body = ConfigManager.getInstance().common();
            body.put("category", category).put("key", key).put("message", message).put("level", level);
            // A pending logcat capture goes with the event; the body carries only its file name.
            String logPath = LogcatCollector.getInstance().getLogPath();
            if (!TextUtils.isEmpty(logPath)) {
                File file = new File(logPath);
                // The upload key is the bare file name. The path is not cleared here, so the same
                // capture goes with later events until it is reset.
                CrashRecordManager.getInstance().uploadFile(file, file.getName());
                body.put("logcat", file.getName());
            }
            // The answer is ignored; post only logs failures.
            ConfigManager.getInstance().post("crash/error", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
