/*
 * Builds JSON request bodies describing the app, device and channel, and queues them through
 * TaskExecutor to three performance endpoints: a switch check, a session init and an extend-data
 * submit. init sends the device profile and, on response code 0, keeps the session id and timing
 * limits, hands the upload and exception config to CosUploader and ScreenshotTrigger, then reports
 * through Completion. checkSwitch and submitExtendData only change the reportingEnabled and
 * expandRejected flags from their responses. submitExtendData sends whatever sessionId holds, so
 * it depends on init having succeeded first.
 */
package app.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.cloud.CosUploader;
import app.config.ApiConfig;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.utils.ChannelConfig;
import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.DeviceInfo;
import com.sy.perfermence.utils.GpuInfo;
import com.sy.perfermence.utils.MonitorGuard;
import com.sy.perfermence.utils.NetworkType;
import com.sy.perfermence.utils.ParamEncoder;
import com.sy.perfermence.utils.RequestTask;
import com.sy.perfermence.utils.ScreenProbe;
import com.sy.perfermence.utils.ScreenshotTrigger;
import com.sy.perfermence.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the monitoring session state for the process. sessionId, maxDuration and
 * switchRequestTimer are written only by the init success callback, which runs on the TaskExecutor
 * thread; sessionId is volatile, the other two can look stale to readers on other threads.
 */
public final class PerformanceSession {
    /**
     * Lazily created by getInstance; the constructor is public, so other instances can still be
     * made directly.
     */
    public static PerformanceSession instance;
    public String devId;

    public String extraAppId;

    public volatile String sessionId;

    public long maxDuration;

    public long tickCount = 0L;

    public long startTime = 0L;

    public long switchRequestTimer;

    /**
     * Starts true; checkSwitch turns it false on response code 7001 and nothing in this class sets
     * it back.
     */
    public boolean reportingEnabled = true;
    public boolean firstRun = true;

    /**
     * Set true by submitExtendData on response code 7002; nothing in this class resets it.
     */
    public boolean expandRejected = false;


    //单例模式
    public static PerformanceSession getInstance() {
        // The outer null check skips the class lock once the instance exists; the inner one, taken
        // under the lock, stops two threads that both passed the outer check from each creating an
        // instance.
        if (instance == null) {
            synchronized (PerformanceSession.class) {
                if (instance == null)
                    instance = new PerformanceSession();
            }
        }
        return instance;
    }

    public PerformanceSession() {
    }

    /**
     * Builds the switch-check body and queues the request, returning before any response arrives.
     * An empty or null devId falls back to the id from MonitorGuard. Any exception while building
     * the body is swallowed with no callback and no log.
     */
    @SuppressLint("MissingPermission")
    public void checkSwitch(String extraAppId, String devId) {
        try {
            String scChannelId = "";
            JSONObject json = new JSONObject();
            JSONObject baseData = new JSONObject();
            if (TextUtils.isEmpty(devId)) {
                String deviceId = MonitorGuard.getInstance().getDeviceId(PerformanceDataManager.getInstance().getContext());
                baseData.put("devId", deviceId);
            } else {
                baseData.put("devId", devId);
            }
            baseData.put("packageName", PerformanceDataManager.getInstance().getContext().getPackageName());
            if (!TextUtils.isEmpty(extraAppId)) {
                baseData.put("extraAppId", extraAppId);
            }

            // packageMark is sent only for the "taldalia" dealer. If getChannelDealer returns null,
            // this equals call throws, and the outer catch drops the whole request silently.
            if (ChannelConfig.getChannelDealer(PerformanceDataManager.getInstance().getContext()).equals("taldalia")) {
                // optInt yields 0 when a key is absent or not numeric, so that part becomes "0";
                // if the channel info is not valid JSON the part stays empty. Example: app_id 12
                // with no sc_channel_id gives packageMark "12_0", and unparsable info for both
                // gives "_".
                String appId = "";
                try {
                    appId = "" + new JSONObject(ChannelConfig.getChannelInfo(PerformanceDataManager.getInstance().getContext())).optInt("app_id");
                } catch (JSONException e) {

                }
                try {
                    scChannelId = "" + new JSONObject(ChannelConfig.getChannelInfo(PerformanceDataManager.getInstance().getContext())).optInt("sc_channel_id");
                } catch (JSONException e) {

                }
                baseData.put("packageMark", appId + "_" + scChannelId);
            }
            // channel is sent for every dealer, including the one that also gets packageMark.
            baseData.put("channel", ChannelConfig.getChannelDealer(PerformanceDataManager.getInstance().getContext()));

            // sdkVer and platform are fixed literals, matching the values in init's body.
            baseData.put("sdkVer", "1.2.2");
            json.put("baseData", baseData);
            json.put("platform", "1");
            LogUtil.log("DataMakeTools", "checkSwitch", json.toString());
            ParamEncoder client = ParamEncoder.getInstance();
            TaskExecutor.getInstance().execute(new RequestTask(client, ApiConfig.baseUrl + "performance/check_switch",
                    json.toString(),
                    new ParamEncoder.StringCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.log("DataMakeTools", "checkSwitch success", result);
                            try {
                                JSONObject json = new JSONObject(result);
                                // Any other code, or a body that is not JSON, leaves
                                // reportingEnabled unchanged.
                                if (json.optInt("code") == 7001) {
                                    reportingEnabled = false;
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            LogUtil.log("DataMakeTools", "checkSwitch error", error);
                        }
                    }
            ));
        } catch (Exception e) {

        }
    }

    /**
     * Sends extraData as a plain string next to the current sessionId. Before init succeeds
     * sessionId is null, and JSONObject.put with a null value removes the key, so the body then
     * carries only extendData.
     */
    public void submitExtendData(String extraData) {
        try {
            JSONObject json = new JSONObject();
            json.put("sessionId", sessionId);
            json.put("extendData", extraData);
            LogUtil.log("DataMakeTools", "submitExpand", json.toString());
            ParamEncoder client = ParamEncoder.getInstance();
            TaskExecutor.getInstance().execute(new RequestTask(client, ApiConfig.baseUrl + "performance/extend",
                    json.toString(),
                    new ParamEncoder.StringCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.log("DataMakeTools", "submitExpand success", result);
                            try {
                                JSONObject json = new JSONObject(result);
                                // Only code 7002 marks the extend data as rejected; other codes
                                // and parse failures change nothing.
                                if (json.optInt("code") == 7002) {
                                    expandRejected = true;
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            LogUtil.log("DataMakeTools", "submitExpand error", error);
                        }
                    }
            ));
        } catch (Exception e) {

        }
    }

    /**
     * Collects the device and app profile and queues the init request. completion gets false, an
     * empty server time and null config when the body cannot be built, the request fails, the code
     * is not 0 or the response cannot be parsed. It gets true only after the session fields are
     * set. Every path calls it, so completion must not be null. The deprecation suppression covers
     * the int versionCode field.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public void init(String extraAppId, String devId, final String extraData, final Completion completion) {
        try {
            // Stored before anything is validated, so these fields keep the latest arguments even
            // when init fails.
            this.extraAppId = extraAppId;
            this.devId = devId;
            JSONObject json = new JSONObject();
            JSONObject baseData = new JSONObject();
            // totalMemory goes out as a string, while cpuCount is sent as a number.
            baseData.put("totalMemory", "" + MemoryUtils.getInstance().getTotalMemory());
            baseData.put("devBrand", Build.BRAND.toUpperCase());
            baseData.put("cpuCount", Runtime.getRuntime().availableProcessors());
            baseData.put("devModel", Build.MODEL);
            if (TextUtils.isEmpty(devId)) {
                String deviceId = MonitorGuard.getInstance().getDeviceId(PerformanceDataManager.getInstance().getContext());
                baseData.put("devId", deviceId);
            } else {
                baseData.put("devId", devId);
            }
            baseData.put("packageName", PerformanceDataManager.getInstance().getContext().getPackageName());
            baseData.put("appName", MonitorGuard.getInstance().getAppName(PerformanceDataManager.getInstance().getContext()));
            // Each package lookup catches only NameNotFoundException and falls back to an empty
            // string, as does a null context; any other exception here reaches the outer catch and
            // fails the whole init.
            Context versionContext = PerformanceDataManager.getInstance().getContext();
            String versionName;
            if (versionContext != null) {
                try {
                    versionName = versionContext.getPackageManager().getPackageInfo(versionContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = "";
                }
            } else {
                versionName = "";
            }
            baseData.put("versionName", versionName);
            Context codeContext = PerformanceDataManager.getInstance().getContext();
            String versionCode;
            if (codeContext != null) {
                try {
                    // The int versionCode is sent as a decimal string, or empty when the lookup
                    // fails.
                    versionCode = String.valueOf(codeContext.getPackageManager().getPackageInfo(codeContext.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionCode = "";
                }
            } else {
                versionCode = "";
            }
            baseData.put("versionCode", versionCode);
            if (!TextUtils.isEmpty(extraAppId)) {
                baseData.put("extraAppId", extraAppId);
            }
            Context gameContext = PerformanceDataManager.getInstance().getContext();
            String gameVersion;
            if (gameContext != null) {
                try {
                    // Reads the same versionName as the earlier lookup.
                    gameVersion = gameContext.getPackageManager().getPackageInfo(gameContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    gameVersion = "";
                }
            } else {
                gameVersion = "";
            }
            baseData.put("gameVersion", gameVersion);
            baseData.put("cpuModel", MonitorGuard.getInstance().getCpuModel());
            // GpuInfo and ScreenProbe are created on first use with the same double-checked lock
            // pattern as getInstance, and their shared instances are reused afterwards.
            if (GpuInfo.instance == null) {
                synchronized (GpuInfo.class) {
                    if (GpuInfo.instance == null) {
                        GpuInfo.instance = new GpuInfo();
                    }
                }
            }
            baseData.put("gpuModel", GpuInfo.instance.gpuModel);
            baseData.put("abi", MonitorGuard.getInstance().getAbi());
            baseData.put("networkType", NetworkType.getNetworkType(PerformanceDataManager.getInstance().getContext()));
            String osVersion = "";
            try {
                osVersion = Build.VERSION.RELEASE;
            } catch (Exception e) {

            }
            baseData.put("osVersion", osVersion);
            int isSimulator;
            // 1 when DeviceInfo holds simulator info and 0 otherwise, read under the DeviceInfo
            // class lock.
            synchronized (DeviceInfo.class) {
                isSimulator = DeviceInfo.simulatorInfo != null ? 1 : 0;
            }
            baseData.put("isSimulator", isSimulator);
            if (ScreenProbe.instance == null) {
                synchronized (ScreenProbe.class) {
                    if (ScreenProbe.instance == null) {
                        ScreenProbe.instance = new ScreenProbe();
                    }
                }
            }
            baseData.put("screenResolution", ScreenProbe.instance.getScreenResolution(PerformanceDataManager.getInstance().getContext()));
            baseData.put("openGLESVersion", MonitorGuard.getInstance().getOpenGlesVersion(PerformanceDataManager.getInstance().getContext()));
            // Same packageMark rule as checkSwitch, including the empty and "0" parts.
            if (ChannelConfig.getChannelDealer(PerformanceDataManager.getInstance().getContext()).equals("taldalia")) {
                String appId = "";
                try {
                    appId = "" + new JSONObject(ChannelConfig.getChannelInfo(PerformanceDataManager.getInstance().getContext())).optInt("app_id");
                } catch (JSONException e) {

                }
                String scChannelId = "";
                try {
                    scChannelId = "" + new JSONObject(ChannelConfig.getChannelInfo(PerformanceDataManager.getInstance().getContext())).optInt("sc_channel_id");
                } catch (JSONException e) {

                }
                baseData.put("packageMark", appId + "_" + scChannelId);
            }
            baseData.put("channel", ChannelConfig.getChannelDealer(PerformanceDataManager.getInstance().getContext()));
            baseData.put("sdkVer", "1.2.2");
            // optString returns "" for absent keys, so a missing key is sent as "". Malformed
            // extraData skips both keys without failing init. Example: {"quality":"high"} sends
            // inner_version "" and quality "high".
            if (!TextUtils.isEmpty(extraData)) {
                try {
                    JSONObject extra = new JSONObject(extraData);
                    String innerVersion = extra.optString("inner_version");
                    String quality = extra.optString("quality");
                    baseData.put("inner_version", TextUtils.isEmpty(innerVersion) ? "" : innerVersion);
                    baseData.put("quality", TextUtils.isEmpty(quality) ? "" : quality);
                } catch (Exception e) {

                }
            }
            json.put("baseData", baseData);
            json.put("platform", "1");
            LogUtil.log("DataMakeTools", "init json", json.toString());

            ParamEncoder client = ParamEncoder.getInstance();
            TaskExecutor.getInstance().execute(new RequestTask(client, ApiConfig.baseUrl + "performance/init", json.toString(), new ParamEncoder.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.log("DataMakeTools", "init success", result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("code") == 0) {
                            // data is read as a string and parsed again, so a nested object comes
                            // back through its JSON text. A missing data field parses "" and
                            // throws, which ends in callBack(false).
                            JSONObject data = new JSONObject(json.optString("data"));
                            sessionId = data.optString("session_id");
                            // min_duration is read but not kept
                            data.optLong("min_duration");

                            // optLong gives 0 for an absent limit.
                            maxDuration = data.optLong("max_duration");
                            switchRequestTimer = data.optLong("switch_request_timer");
                            String cos = data.optString("cos");
                            // The upload session and screenshot config are set before completion
                            // runs, so the callback can rely on them.
                            CosUploader.getInstance().initSession(PerformanceDataManager.getInstance().getContext(), cos, sessionId);
                            String exception = data.optString("exception");
                            ScreenshotTrigger.getInstance().applyException(exception);
                            String serverTime = data.optString("server_time");
                            // A missing or empty exception field (screenshots off) gives an empty
                            // object.
                            JSONObject exceptionJson = new JSONObject(TextUtils.isEmpty(exception) ? "{}" : exception);
                            // Reached only if the exception text parsed. A non-empty invalid text
                            // throws after sessionId and the upload session were already set, and
                            // the catch then reports false.
                            completion.callBack(true, serverTime, exceptionJson);
                        } else {
                            completion.callBack(false, "", null);
                        }
                    } catch (Exception e) {
                        LogUtil.log("DataMakeTools", "init error", e.toString());
                        completion.callBack(false, "", null);
                    }
                }

                @Override
                public void onFailure(String error) {
                    completion.callBack(false, "", null);
                    LogUtil.log("DataMakeTools", "init fail", error);
                }
            }));
        } catch (Exception e) {
            // Runs on the calling thread, unlike the other failure paths, which come from the
            // request callback.
            completion.callBack(false, "", null);
            LogUtil.log("DataMakeTools", "init json error", e.toString());
        }
    }

}
