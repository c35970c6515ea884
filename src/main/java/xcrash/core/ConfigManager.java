package xcrash.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sy.perfermence.utils.ParamEncoder;
import com.sy.perfermence.utils.RequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import app.config.ApiConfig;
import xcrash.SYMonitorCrash;
import xcrash.TombstoneManager;
import xcrash.callback.CrashCallbackListener;
import xcrash.core.upload.CrashRecordManager;

/**
 * Hub of the crash SDK: the app's switches and COS session from the crash server, and the
 * crash reports sent to it.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    // the same default host as the perf monitor
    private volatile String baseUrl = ApiConfig.baseUrl;
    /**
     * Volatile because loadConfig writes these on the worker thread and other threads read them.
     */
    private volatile boolean crashEnabled, nativeEnabled, anrEnabled, sdkReady;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setDomain(String domain) {
        // A null or empty domain keeps the previous base URL. The trailing "/" is needed because
        // paths are appended without one.
        if (!TextUtils.isEmpty(domain)) {
            baseUrl = "https://" + domain + "/";
        }
    }

    /**
     * Fetches this app id's config off the calling thread; the listener is told in any case,
     * with every switch off when the config cannot be had.
     */
    public void loadConfig(final Application application, final CrashCallbackListener listener) {
        WorkerPool.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // Reset first, so a failed or repeated load never leaves switches from an earlier
                // answer.
                crashEnabled = nativeEnabled = anrEnabled = sdkReady = false;
                try {
                    JSONObject answer = post("crash/config", new JSONObject().put("appid", SYMonitorCrash.getInstance().getAppid()));
                    // A null answer means a failed request or a non-zero code; every switch then
                    // stays off.
                    JSONObject data = answer == null ? null : answer.optJSONObject("data");
                    if (data != null) {
                        crashEnabled = data.optBoolean("crash");
                        nativeEnabled = data.optBoolean("native");
                        anrEnabled = data.optBoolean("anr");
                        sdkReady = data.optBoolean("sdkReady");
                        // The COS session is set up only from an accepted answer.
                        CrashRecordManager.getInstance().init(application, data.optString("cos"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the listener is told even when the request or JSON parsing
                    // throws.
                    listener.onInit();
                }
            }
        });
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public boolean isAnrEnabled() {
        return anrEnabled;
    }

    public boolean isSdkReady() {
        return sdkReady;
    }

    /**
     * Posts one crash report and uploads the crash log; once reported, the log is deleted when
     * delete is set.
     */
    public void report(Context context, Map crashInfo, String logPath, String emergency, boolean delete) {
        try {
            // The raw map becomes the "crash" object next to the common fields.
            JSONObject body = common().put("crash", new JSONObject(crashInfo));
            // Unless the server accepts the report, nothing is uploaded and the log stays on disk.
            if (post("crash/report", body) == null) {
                return;
            }
            // the upload reads its own copy, the log itself goes now
            File copy = new File(context.getCacheDir(), "upload_" + new File(logPath).getName());
            // REPLACE_EXISTING, so a copy left from an earlier try does not make this copy fail.
            Files.copy(new File(logPath).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The upload key is the log's bare file name.
            CrashRecordManager.getInstance().uploadFile(copy, new File(logPath).getName());
            if (delete) {
                TombstoneManager.deleteTombstone(logPath);
            }
        } catch (Exception e) {
            // A failure at any step is only logged; if the copy fails, the log is not deleted.
            Log.w("SYMonitorCrash", "report: " + e);
        }
    }

    // fields of every report and error event
    JSONObject common() throws Exception {
        SYMonitorCrash monitor = SYMonitorCrash.getInstance();
        // A null or empty expand becomes an empty array. Text that is not a JSON array throws to
        // the caller.
        String expand = monitor.getExpandJson();
        return new JSONObject().put("appid", monitor.getAppid()).put("accountId", monitor.getAccountId())
                .put("expand", new JSONArray(TextUtils.isEmpty(expand) ? "[]" : expand))
                .put("startAppTime", monitor.startAppTime).put("isSimulator", monitor.isSimulator())
                .put("pages", PageTracker.getInstance().getTrail());
    }

    // posts the JSON body; the answer when its code is 0, else null
    JSONObject post(final String path, JSONObject body) throws Exception {
        // An array holder, because the callback cannot assign a local variable. It is read right
        // after run(), so only an answer delivered before run() returns counts.
        final String[] text = {null};
        new RequestTask(ParamEncoder.getInstance(), baseUrl + path, body.toString(), new ParamEncoder.StringCallback() {
            @Override
            public void onSuccess(String answer) {
                text[0] = answer;
            }

            @Override
            public void onFailure(String error) {
                Log.w("SYMonitorCrash", path + ": " + error);
            }
        }).run();
        JSONObject answer = text[0] == null ? null : new JSONObject(text[0]);
        // A missing code counts as -1, a failure. An answer that is not JSON throws instead of
        // returning null.
        return answer != null && answer.optInt("code", -1) == 0 ? answer : null;
    }
}
