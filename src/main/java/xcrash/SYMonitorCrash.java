/*
 * Public entry point of the crash monitor, used as a process-wide singleton. init stores the app
 * id, prepares core helpers and asks ConfigManager to load configuration with an SdkInitCallback,
 * whose onInit installs the crash handler. The class also holds caller-supplied identity (account
 * id, simulator flag, app start time in seconds) and an expand list of key/value/name JSON
 * objects, kept both as a JSONArray and as its string form in jsonStr. Error and logcat messages
 * are handed to WorkerPool as Runnables instead of being collected on the caller's thread.
 */
package xcrash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xcrash.callback.CrashHandleCallback;
import xcrash.core.ConfigManager;
import xcrash.core.ContextHolder;
import xcrash.core.CoreInitializer;
import xcrash.core.ExtraInfoStore;
import xcrash.core.LogcatCollector;
import xcrash.core.PageTracker;
import xcrash.core.ParamCollector;
import xcrash.core.WorkerPool;

public class SYMonitorCrash {
    private static SYMonitorCrash instance = null;
    /**
     * Read by CrashStartCallback when a crash starts being handled; it may be null.
     */
    CrashHandleCallback crashHandleCallback;
    /**
     * Live expand list; setExpandJson rebuilds it from jsonStr before each change.
     */
    private JSONArray jsonArray;
    private final String TAG = "SYMonitorCrash";
    private String appid = "";
    private String accountId = "";
    /**
     * String form of the expand list, returned by getExpandJson; stays empty until the first
     * update.
     */
    private String jsonStr = "";
    private boolean isSimulator = false;
    /**
     * Seconds since the epoch at init.
     */
    public long startAppTime = 0;
    /**
     * Records create, start, resume, pause and stop with the activity class name in PageTracker;
     * save-state and destroy are not recorded. SdkInitCallback.onInit registers it.
     */
    Application.ActivityLifecycleCallbacks mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            PageTracker.getInstance().recordActivity("create", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            PageTracker.getInstance().recordActivity("start", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            PageTracker.getInstance().recordActivity("resume", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            PageTracker.getInstance().recordActivity("pause", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            PageTracker.getInstance().recordActivity("stop", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static SYMonitorCrash getInstance() {
        if (instance == null) {
            synchronized (SYMonitorCrash.class) {
                if (instance == null) {
                    instance = new SYMonitorCrash();
                }
            }
        }
        return instance;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDomainName(String domainName) {
        ConfigManager.getInstance().setDomain(domainName);
    }

    public void init(Application application, String appid, SYMonitorCrashCallBack callBack) {
        // An empty app id stops init before any state is set or configuration is loaded.
        if (TextUtils.isEmpty(appid)) {
            Log.w("SYMonitorCrash", "appid is null");
            return;
        }
        this.appid = appid;
        // A failure while setting up the context or core helpers is printed and init goes on to
        // load configuration.
        try {
            ContextHolder.setContext(application.getBaseContext());
            CoreInitializer.getInstance().init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.startAppTime = System.currentTimeMillis() / 1000;
        // The SdkInitCallback passed here carries the caller's callback to onInit.
        ConfigManager.getInstance().loadConfig(application, new SdkInitCallback(this, application, callBack));
    }

    /**
     * This overload takes no app id and initializes nothing; it only shows a long toast saying the
     * method has been upgraded.
     */
    public void init(Application application, final SYMonitorCrashCallBack callBack) {
        if (application != null) {
            Toast.makeText(application.getBaseContext(), "该初始化方法已升级，请联系技术更新介入", Toast.LENGTH_LONG).show();
        }
    }

    public void addCustomExtraInfo(String customExtraInfo) {
        ExtraInfoStore.getInstance().addExtraInfo(customExtraInfo);
    }

    /**
     * Linear scan for the first object whose "key" equals key, returning its "value". An empty
     * list, a missing key or any JSON error yields "", as does a null key, which never matches.
     */
    public String getExtendValue(String key) {
        String value;
        try {
            String str = "";
            if (jsonArray != null && jsonArray.length() > 0) {
                int i = 0;
                while (true) {
                    if (i >= jsonArray.length()) {
                        break;
                    }
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (!object.optString("key").equals(key)) {
                        i++;
                    } else {
                        str = object.optString("value");
                        break;
                    }
                }
            }
            value = str;
        } catch (Exception er) {
            value = "";
        }
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * type 1 takes a flat JSON object, and each property becomes {key, value, name} with name set
     * to the label from keyToChange. type 2 takes one object and fills a missing name from its
     * key. Any other type only rebuilds the array. Example: type 1 with {"roleLevel":30} stores
     * {"key":"roleLevel","value":"30","name":"角色等级"}.
     */
    public void setExpandJson(String expandJson, int type) {
        try {
            // A non-empty jsonStr wins over the current array; if it fails to parse, the previous
            // array is kept.
            if (!TextUtils.isEmpty(this.jsonStr)) {
                jsonArray = new JSONArray(this.jsonStr);
            } else if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 1) {
            try {
                Map<String, Map<String, String>> data = getMapStr(expandJson);
                if (data.size() > 0) {
                    for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
                        Map<String, String> strMap = entry.getValue();
                        for (Map.Entry<String, String> entryStr : strMap.entrySet()) {
                            JSONObject obj = new JSONObject();
                            obj.put("key", entryStr.getKey());
                            obj.put("value", entryStr.getValue());
                            obj.put("name", entry.getKey());
                            updateJsonArray(entryStr.getKey(), obj);
                        }
                    }
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        } else if (type == 2) {
            try {
                JSONObject object = new JSONObject(expandJson);
                String name = object.optString("name");
                String key = object.optString("key");
                if (TextUtils.isEmpty(name)) {
                    object.put("name", key);
                }
                updateJsonArray(key, object);
            } catch (Exception er2) {
                er2.printStackTrace();
            }
        }
    }

    /**
     * Copies every entry except the first one with the same key into a new array, then appends
     * obj, so an updated key moves to the end: [a,b,c] updated at b gives [a,c,b'].
     */
    private void updateJsonArray(String key, JSONObject obj) {
        try {
            if (jsonArray != null) {
                JSONArray tempArray = new JSONArray();
                boolean replaced = false;
                // drop the first entry with the same key; the new one is appended at the end
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject tObj = jsonArray.getJSONObject(i);
                        String entryKey = tObj.optString("key");
                        // An element that is not a JSON object throws here and is not copied, so
                        // it survives only when no key matches and the original array is kept.
                        if (!replaced && entryKey.equals(key)) {
                            replaced = true;
                        } else {
                            tempArray.put(tObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (replaced) {
                    tempArray.put(obj);
                } else {
                    jsonArray.put(obj);
                    tempArray = jsonArray;
                }
                jsonArray = tempArray;
                // jsonStr is kept in step so that the next setExpandJson rebuild starts from this
                // list; a null jsonArray leaves both fields unchanged.
                this.jsonStr = tempArray.toString();
            }
        } catch (Exception ex) {
            Log.w("Hitbug", "updateJsonArray:" + ex.toString());
        }
    }

    /**
     * Each top-level property becomes a one-entry map from its original key to its value, stored
     * under the display label. Values are turned into text with "" +, so 30 becomes "30".
     * Properties with an empty key or value are skipped, and invalid JSON gives an empty map.
     */
    private Map<String, Map<String, String>> getMapStr(String jsonStr) {
        Map<String, Map<String, String>> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            Iterator entrys = object.keys();
            while (entrys.hasNext()) {
                String key = "" + entrys.next();
                String value = "" + object.get(key);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    Map<String, String> strMap = new HashMap<>();
                    strMap.put(key, value);
                    key = keyToChange(key);
                    map.put(key, strMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Maps a fixed set of thirteen role and server field names to display labels; any other key is
     * returned unchanged.
     */
    private String keyToChange(String key) {
        if (key.equals("innerVersion")) {
            return "游戏资源版本号";
        }
        if (key.equals("roleID")) {
            return "角色ID";
        }
        if (key.equals("serverID")) {
            return "服务器的ID";
        }
        if (key.equals("serverName")) {
            return "服务器名称";
        }
        if (key.equals("roleName")) {
            return "角色名称";
        }
        if (key.equals("roleCTime")) {
            return "角色创建时间";
        }
        if (key.equals("roleLevel")) {
            return "角色等级";
        }
        if (key.equals("vip")) {
            return "角色的Vip等级";
        }
        if (key.equals("roleGender")) {
            return "角色性别";
        }
        if (key.equals("moneyNum")) {
            return "角色身上的游戏币数量";
        }
        if (key.equals("professionName")) {
            return "角色职业名称";
        }
        if (key.equals("power")) {
            return "角色战力";
        }
        return key.equals("dailyActive") ? "活跃度" : key;
    }

    public void setDefaultCrashHandleCallback(CrashHandleCallback callback) {
        this.crashHandleCallback = callback;
    }

    public void setSimulator(boolean isSimulator) {
        this.isSimulator = isSimulator;
    }

    public boolean isSimulator() {
        return this.isSimulator;
    }

    public String getAccountId() {
        // A null account id is replaced by "", so callers never receive null.
        if (TextUtils.isEmpty(this.accountId)) {
            this.accountId = "";
        }
        return this.accountId;
    }

    public String getExpandJson() {
        return this.jsonStr;
    }

    public String getAppid() {
        return this.appid;
    }

    /**
     * Same as the overload below with an empty level; the arguments are captured and addParam runs
     * on a WorkerPool thread.
     */
    public void sendErrorMessage(final Context context, final String category, final String key, final String message) {
        WorkerPool.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                ParamCollector.getInstance().addParam(context, category, key, message, "");
            }
        });
    }

    /**
     * Level is passed through unchanged; the ANR report tasks use "10".
     */
    public void sendErrorMessage(final Context context, final String category, final String key, final String message, final String level) {
        WorkerPool.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                ParamCollector.getInstance().addParam(context, category, key, message, level);
            }
        });
    }

    /**
     * Logcat is captured before the parameter is added, and both steps run on the worker thread.
     */
    public void sendLogcatMessage(final Context context, final String category, final String key, final String message) {
        WorkerPool.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                LogcatCollector.getInstance().captureLogcat(context);
                ParamCollector.getInstance().addParam(context, category, key, message, "");
            }
        });
    }
}
