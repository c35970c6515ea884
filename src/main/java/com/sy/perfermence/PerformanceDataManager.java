/*
 * A singleton that collects app performance samples and queues reports built from them. initConfig
 * prepares device, GPU and traffic helpers and initializes PerformanceSession, whose sessionId
 * gates nearly every other public call. start creates a worker HandlerThread whose handler runs
 * four self-reposting message loops for CPU, memory, traffic and battery, each storing its latest
 * value in a field. Reports are PerfDataTask objects built from those cached fields and run on
 * TaskExecutor; insertGameInfo, each stopped activity and stop queue them. The static isStart
 * flag, set by start and cleared by stop, decides whether reports are sent, so the expected order
 * is initConfig, then start, then stop.
 */
package com.sy.perfermence;

import sampling.SampleConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import app.config.ApiConfig;

import app.monitor.CpuFileNameMatcher;
import app.monitor.MemoryUtils;
import app.monitor.PerfDataTask;
import app.monitor.PerformanceSession;
import app.monitor.SystemMonitor;
import app.monitor.TagManager;
import app.monitor.TrafficSampler;

import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.callback.ResultCallback;
import com.sy.perfermence.utils.DeviceInfo;
import com.sy.perfermence.utils.GpuInfo;
import com.sy.perfermence.utils.LogUtil;
import com.sy.perfermence.utils.MonitorGuard;
import com.sy.perfermence.utils.ScreenshotSaver;
import com.sy.perfermence.utils.ScreenshotTrigger;
import com.sy.perfermence.utils.TaskExecutor;

/**
 * 1、提供总入口类；
 * 2、提供初始化方法；
 * 3、提供用户打点方法；
 * 4、其次对外提供接口，进行数据采集线程管理；
 */

public class PerformanceDataManager {
    /**
     * Static and shared with the lifecycle callbacks, insertGameInfo and setExpand; reports go out
     * only while it is true.
     */
    public static boolean isStart = false;
    private static volatile PerformanceDataManager performanceDataManager;
    private final String TAG = "PerformanceDataManager";
    /**
     * Fallback refresh rate, used when no WindowManager is available.
     */
    private final int MAX_FRAME_RATE = 60;
    /**
     * Delays in milliseconds between repeated samples of each loop; every loop's first sample
     * instead waits NORMAL_SAMPLING_TIME.
     */
    private final int NORMAL_MEMORY_SAMPLING_TIME = 16000;  // 内存
    private final int NORMAL_CPU_SAMPLING_TIME = 5000;      // CPU
    private final int NORMAL_BATTERY_SAMPLING_TIME = 4000;  // 电量
    public final int NORMAL_UPLOAD_TIME = 5000;             // 网络上报
    private final int NORMAL_SAMPLING_TIME = 1000;          // 采样
    /**
     * Message what values that pick the handler branch; removeMessages with one of them stops just
     * that loop.
     */
    private static final int MSG_CPU = 1;
    private static final int MSG_MEMORY = 2;
    private static final int MSG_NET_FLOW = 4;
    private static final int MSG_BATTERY = 5;
    private float mMaxMemory;
    /**
     * Replaced in initConfig by the display refresh rate.
     */
    private int mMaxFrameRate = MAX_FRAME_RATE;
    private int mLastFrameRate = MAX_FRAME_RATE;
    /**
     * Latest CPU and memory samples, written on TaskExecutor threads and read when a report is
     * built; both stay 0 until a first sample finishes.
     */
    private float mLastCpuData;
    private float mLastMemoryData;
    private ActivityManager mActivityManager;
    private WindowManager mWindowManager;
    /**
     * Latest traffic delta; it stays null until the traffic loop has run once, and any earlier
     * report carries that null.
     */
    private float[] mLastTrafficData=null;
    /**
     * The thread and handler exist only between start and stop; stop nulls both, and the loops
     * check for null before reposting.
     */
    private HandlerThread mHandlerThread;
    private Handler mNormalHandler;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last value given to postNetworkLatency, copied into each report.
     */
    private int mNetworkLatency;
    /**
     * Context from the last initConfig call; replaced by the application context when that same
     * activity is destroyed.
     */
    public Context mContext;
    private String userId = "";
    private String expand = "";
    private String extraAppid = "";
    /**
     * Starts true; the resume and pause callbacks update it, read through isFront.
     */
    private boolean isFront = true;
    /**
     * Ensures registerAct registers its callbacks at most once for this instance.
     */
    private boolean registered = false;


    /**
     * Samples CPU off the handler thread; the value lands in mLastCpuData whenever the task
     * finishes, and a failed submission is dropped silently.
     */
    private void executeCpuData() {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mLastCpuData = SystemMonitor.getInstance().getCpuUsage();
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses mActivityManager, which initConfig assigns before PerformanceSession is initialized, so
     * it is set once initSuc passes.
     */
    private void executeMemoryData() {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mLastMemoryData = MemoryUtils.getInstance().getProcessPss(mActivityManager);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Private so getInstance is the only way to get the manager.
     */
    private PerformanceDataManager() {

    }

    /**
     * Lazy singleton with double-checked locking; the field is volatile, so another thread sees
     * the instance only fully constructed.
     */
    public static PerformanceDataManager getInstance() {
        if (performanceDataManager == null) {
            synchronized (PerformanceDataManager.class) {
                if (performanceDataManager == null) {
                    performanceDataManager = new PerformanceDataManager();
                }
            }
        }
        return performanceDataManager;
    }

    /**
     * Every public entry point except setDebug and setDomainName depends on this, so nothing works
     * until PerformanceSession has a non-empty sessionId.
     */
    private boolean initSuc() {
        LogUtil.log(TAG, "initSuc", "sessionId: " + PerformanceSession.getInstance().sessionId);
        // A null and an empty sessionId both count as not initialized.
        if (!TextUtils.isEmpty(PerformanceSession.getInstance().sessionId)) {
            return true;
        }
        return false;
    }

    /**
     * Only Activity or Application contexts register lifecycle callbacks, once; any other context
     * type gets no foreground tracking and no report on stop.
     */
    private void registerAct(final Context context) {
        try{
            if ((context instanceof Activity || context instanceof Application) && !registered) {
                // Set before registering, so if registration throws, no later call tries again.
                registered = true;
                // an Application context is used directly, an Activity supplies its Application
                final Application app = context instanceof Application
                        ? (Application) context : ((Activity) context).getApplication();
                // Registered on the Application, so the callbacks fire for every activity of the
                // app, not only the one passed in.
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        isFront = true;

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // the next screen of the app resumes before this one stops
                        isFront = false;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Every stopped activity sends one report with an empty tag while
                        // sampling runs.
                        if (isStart) {
                            PerformanceSession session = PerformanceSession.getInstance();
                            // Battery values are read at report time from CpuFileNameMatcher,
                            // which the battery loop refreshes every 4 s.
                            float[] batteryStats = CpuFileNameMatcher.getInstance().getBatteryStats();
                            // The report uses cached samples rather than fresh ones, so a value
                            // can be up to one period old, for example memory up to 16 s.
                            TaskExecutor.getInstance().execute(new PerfDataTask(session, mLastMemoryData, batteryStats, mLastCpuData, mLastTrafficData, mNetworkLatency, ""));
                        }

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // keep no destroyed activity alive
                        if (activity == mContext) {
                            mContext = activity.getApplicationContext();
                        }

                    }
                });
            }
        }catch (Exception e){

        }

    }
    /**
     * Time of the last accepted setExpand submission; 0 means none yet.
     */
    private long lastCallTime = 0;

    /**
     * 初始化函数
     */
    public void initConfig(Context context, final String extraAppid, String devId, String extraData, Completion completion) {

        // An exception anywhere in setup reports failure through completion, but registerAct below
        // still runs because it sits outside this try.
        try {
            // Replaced on every call; getContext and the sampling guard use whichever context came
            // last.
            mContext = context;
            // GpuInfo and TrafficSampler are created lazily under their class locks, so repeated
            // initConfig calls reuse the same instances.
            if (GpuInfo.instance == null) {
                synchronized (GpuInfo.class) {
                    if (GpuInfo.instance == null) {
                        GpuInfo.instance = new GpuInfo();
                    }
                }
            }
            GpuInfo.instance.cacheGpuModel();
            LogUtil.log(TAG, "initConfig", "extraAppid: " + extraAppid + ",gameJson: " + extraData);
            this.extraAppid = extraAppid;
            DeviceInfo.init(mContext);
            if (TrafficSampler.instance == null) {
                synchronized (TrafficSampler.class) {
                    if (TrafficSampler.instance == null) {
                        TrafficSampler.instance = new TrafficSampler();
                    }
                }
            }
            TrafficSampler trafficSampler = TrafficSampler.instance;
            try {
                // The app's uid goes to TrafficSampler; if the lookup fails, the sampler keeps its
                // previous uid and setup continues.
                trafficSampler.uid = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0).uid;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                // The refresh rate is truncated to an int, so 59.94 Hz becomes 59.
                mMaxFrameRate = (int) (mWindowManager.getDefaultDisplay().getRefreshRate());
            } else {
                mMaxFrameRate = MAX_FRAME_RATE;
            }

            // PerformanceSession init is expected to set the sessionId that initSuc checks.
            PerformanceSession.getInstance().init(extraAppid, devId, extraData, completion);

        } catch (Exception e) {
            LogUtil.log(TAG, "init error", e.toString());
            // Failure is reported as false with an empty string; PerformanceSession.init may not
            // have run at all.
            completion.callBack(false, "", null);
        }
        // Only the first call registers the lifecycle callbacks.
        registerAct(context);

    }


    /**
     * 插入游戏打点信息
     */
    public void insertGameInfo(String gameInfo, ResultCallback resultCallback) {

        // The callback gets reportingEnabled whether or not a report was queued; an exception
        // before it is swallowed below and no callback happens.
        try {
            if (initSuc()) {
                if(isStart) {
                    LogUtil.log(TAG, "insertGameInfo", gameInfo);
                    PerformanceSession session = PerformanceSession.getInstance();
                    float[] batteryStats = CpuFileNameMatcher.getInstance().getBatteryStats();
                    // gameInfo becomes this report's tag, while stop and activity-stop reports use
                    // an empty tag.
                    TaskExecutor.getInstance().execute(new PerfDataTask(session, mLastMemoryData, batteryStats, mLastCpuData, mLastTrafficData, mNetworkLatency, gameInfo));
                }
            }
            resultCallback.callBack(PerformanceSession.getInstance().reportingEnabled);
        }catch (Exception e){

        }

    }

    /**
     * 👏 用户打点分层
     * 事务开头
     */
    public void beginWithTag(String tag) {
        try {
            if (initSuc()) {
                LogUtil.log(TAG, "beginWithTag", tag);
                // Before initialization the tag is dropped silently.
                TagManager.getInstance().addTag(tag);
            }
        }catch (Exception e){

        }

    }


    /**
     * 👏 用户打点分层
     * 事务结尾
     */
    public void endWithTag(String tag) {

        try {
            if (initSuc()) {
                LogUtil.log(TAG, "endWithTag", tag);
                // A null or empty tag clears every open tag instead of closing a single one.
                if (TextUtils.isEmpty(tag)) {
                    TagManager.getInstance().removeAllTags();
                } else {
                    TagManager.getInstance().finishTag(tag);
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * 👏 设置扩展数据
     */
    public void setExpand(String expand) {
        try {
            if (initSuc()) {
                LogUtil.log(TAG, "setExpand", expand);
                // Stored before the checks below, so getExpand returns it even when it is not
                // submitted.
                this.expand = expand;
                // Once the session marks expand as rejected, no further submission is tried.
                if (PerformanceSession.getInstance().expandRejected) {
                    LogUtil.log(TAG, "setExpand", "已经上报过，不再重复上报-7002");
                    return;
                }
                if (TextUtils.isEmpty(PerformanceSession.getInstance().sessionId)) {
                    LogUtil.log(TAG, "setExpand", "SessionId 为空");
                    return;
                }
                if (TextUtils.isEmpty(expand)) {
                    LogUtil.log(TAG, "setExpand", "expand 为空");
                    return;
                }
                if(!isStart){
                    LogUtil.log(TAG, "setExpand", "关停后不上报");
                    return;
                }
                long time = System.currentTimeMillis();
                // Calls less than one second apart are dropped; after an accepted call at 10000
                // ms, a call at 10800 is skipped and does not move lastCallTime, while one at
                // 11000 passes and becomes the new reference.
                if (lastCallTime != 0 && (time - lastCallTime) < 1000) {
                    LogUtil.log(TAG, "setExpand", "毫秒级上报过滤");
                    return;
                } else {
                    lastCallTime = System.currentTimeMillis();
                }
                PerformanceSession.getInstance().submitExtendData(expand);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 👏 设置用户 id
     */
    public void setUserId(String userId) {
        LogUtil.log(TAG, "setUserId", userId);

        // Before initialization the id is logged but not kept.
        if (initSuc()) {
            this.userId = userId;
        }
    }

    /**
     * 👏 设置 debug 模式
     */
    public void setDebug(boolean isDebug) {
        // Needs no initialization; it sets a static LogUtil flag, so it affects all logging.
        LogUtil.enabled = isDebug;
    }

    /**
     * 设置上传域名
     */
    public void setDomainName(String domainName) {
        try {
            if (!TextUtils.isEmpty(domainName)) {
                // The host gets an https scheme and a trailing slash; a null or empty name leaves
                // baseUrl unchanged.
                ApiConfig.baseUrl = "https://" + domainName + "/";
            }
        }catch (Exception e){

        }

    }


    /**
     * 👏 结束用户测试
     */
    public void stop() {
        try {
            if (initSuc()) {
                // Cleared first, so activity-stop callbacks send no reports while teardown runs.
                isStart = false;
                LogUtil.log(TAG, "stop", "");
                // Queued messages are removed before the looper quits, and the handler is then
                // nulled so a tick that is already running does not repost.
                stopMonitorMemoryInfo();
                stopMonitorBetteryInfo();
                stopMonitorNetFlowInfo();
                stopMonitorCPUInfo();
                if (mHandlerThread != null) {
                    // quit discards anything still queued; the next start creates a new thread.
                    mHandlerThread.quit();
                }
                if (mHandlerThread != null) {
                    mHandlerThread = null;
                }
                if (mNormalHandler != null) {
                    mNormalHandler = null;
                }
                // 关闭所有tag
                TagManager.getInstance().stopAllTags();
                PerformanceSession session = PerformanceSession.getInstance();
                float[] batteryStats = CpuFileNameMatcher.getInstance().getBatteryStats();
                // A final report with an empty tag, built from the last cached samples.
                TaskExecutor.getInstance().execute(new PerfDataTask(session, mLastMemoryData, batteryStats, mLastCpuData, mLastTrafficData, mNetworkLatency, ""));
            }
        }catch (Exception e){

        }

    }

    /**
     * 👏 开始用户测试
     */
    public void start() {
        // Start reuses an existing thread and handler and drops the loops a previous start queued,
        // so each kind keeps one loop.
        try {
            if (initSuc()) {
                // Set before any sample exists, so an early report can carry CPU and memory of 0
                // and null traffic.
                isStart = true;
                LogUtil.log(TAG, "start", "");
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("handler-thread");
                    mHandlerThread.start();
                }
                if (mNormalHandler == null) {
                    // Runs on the worker thread; each branch samples and then reposts its own
                    // message, a loop that lasts until its messages are removed or mNormalHandler
                    // is nulled.
                    mNormalHandler = new Handler(mHandlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case MSG_CPU:
                                    // MonitorGuard decides on each tick, using the current
                                    // context; the loop reposts even when sampling is declined, so
                                    // it can resume later.
                                    if (MonitorGuard.getInstance().canSample(getContext())) {
                                        executeCpuData();
                                    }
                                    if (mNormalHandler != null) {
                                        mNormalHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_CPU_SAMPLING_TIME);
                                    }
                                    break;
                                case MSG_MEMORY:
                                    if (MonitorGuard.getInstance().canSample(getContext())) {
                                        executeMemoryData();
                                    }
                                    if (mNormalHandler != null) {
                                        mNormalHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_MEMORY_SAMPLING_TIME);
                                    }
                                    break;
                                case MSG_NET_FLOW:
                                    // Creates the sampler if none exists yet, under the same class
                                    // lock as initConfig.
                                    if (TrafficSampler.instance == null) {
                                        synchronized (TrafficSampler.class) {
                                            if (TrafficSampler.instance == null) {
                                                TrafficSampler.instance = new TrafficSampler();
                                            }
                                        }
                                    }
                                    // Traffic is sampled directly on the handler thread, unlike
                                    // CPU and memory, which go to TaskExecutor.
                                    mLastTrafficData = TrafficSampler.instance.getTrafficDelta();
                                    if (mNormalHandler != null) {
                                        // The traffic loop repeats on the battery period, every 4
                                        // s.
                                        mNormalHandler.sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_BATTERY_SAMPLING_TIME);
                                    }
                                    break;
                                case MSG_BATTERY:
                                    // Refreshes the battery data that reports later read through
                                    // getBatteryStats.
                                    CpuFileNameMatcher.getInstance().fetchBatteryInfo();
                                    if (mNormalHandler != null) {
                                        mNormalHandler.sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_BATTERY_SAMPLING_TIME);
                                    }
                                    break;
                            }

                        }
                    };
                }
                // Removing before posting keeps one message per loop even after repeated starts;
                // each loop's first tick comes 1 s later.
                stopMonitorMemoryInfo();
                stopMonitorCPUInfo();
                stopMonitorBetteryInfo();
                stopMonitorNetFlowInfo();
                startMonitorMemoryInfo();
                startMonitorCPUInfo();
                startMonitorBetteryInfo();
                startMonitorNetFlowInfo();
            }
        }catch (Exception e){

        }

    }

    /**
     * Monitor frame info
     */

    private void stopMonitorFrameInfo() {
    }

    private void startMonitorFrameInfo() {

    }

    /**
     * Monitor net flow info
     */
    private void stopMonitorNetFlowInfo() {
        // Removes only queued messages; a tick that is already running still reposts unless the
        // handler has been nulled.
        if (mNormalHandler != null) {
            mNormalHandler.removeMessages(MSG_NET_FLOW);
        }
    }

    /**
     * Monitor cpu info
     */
    private void stopMonitorCPUInfo() {
        // Same removal rule as the traffic loop, applied to CPU messages.
        if (mNormalHandler != null) {
            mNormalHandler.removeMessages(MSG_CPU);
        }

    }


    /**
     * Monitor memory info
     */
    private void startMonitorMemoryInfo() {
        if (mNormalHandler != null) {
            // First memory sample after 1 s; the handler then repeats it every 16 s.
            mNormalHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_SAMPLING_TIME);
        }
    }


    private void stopMonitorMemoryInfo() {
        if (mNormalHandler != null) {
            mNormalHandler.removeMessages(MSG_MEMORY);
        }
    }


    private void startMonitorBetteryInfo() {
        if (mNormalHandler != null) {
            // First battery refresh after 1 s, then every 4 s.
            mNormalHandler.sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_SAMPLING_TIME);
        }

    }

    private void startMonitorCPUInfo() {
        if (mNormalHandler != null) {
            // First CPU sample after 1 s, then every 5 s.
            mNormalHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_SAMPLING_TIME);
        }
    }


    private void startMonitorNetFlowInfo() {
        if (mNormalHandler != null) {
            // First traffic delta after 1 s, then every 4 s.
            mNormalHandler.sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_SAMPLING_TIME);
        }
    }


    private void stopMonitorBetteryInfo() {
        // Stops battery refreshes; getBatteryStats then returns whatever was last fetched.
        if (mNormalHandler != null) {
            mNormalHandler.removeMessages(MSG_BATTERY);
        }
    }

    public String getUserId() {
        // Empty until setUserId succeeds after initialization.
        return userId;
    }

    public String getExpand() {
        return expand;
    }

    public boolean isFront() {
        // Stays true unless registerAct received an Activity or Application context.
        return isFront;
    }

    public void postNetworkLatency(int time) {
        // Only stored; the next report built picks it up.
        mNetworkLatency = time;
    }

    public String getExtraAppid() {
        // Empty until initConfig runs.
        return extraAppid;
    }

    public Context getContext() {
        // Null before initConfig; the sampling loops pass this value to MonitorGuard on every
        // tick.
        return mContext;
    }

    /**
     * 截图
     */
    public void notifyScreenShot(final Activity activity, String key) {
        try{
            ScreenshotTrigger trigger = ScreenshotTrigger.getInstance();
            SampleConfig config = trigger.config;
            int interval;
            // a shot is due when enabled, the interval (seconds, at least 10) has passed and no shot is pending
            boolean canTakeShot = config != null && config.enable != 0 && (interval = config.interval) >= 10
                    && System.currentTimeMillis() >= interval * 1000L + trigger.startTime
                    && TextUtils.isEmpty(ScreenshotSaver.getInstance().currentKey);
            // For example, with interval 30 a shot is allowed from startTime + 30000 ms on, while
            // interval 5 never allows a shot because the minimum is 10.
            if (canTakeShot) {
                // A millisecond timestamp prefix gives shots taken with the same key in different
                // milliseconds different names.
                key = System.currentTimeMillis() + "_" + key;
                ScreenshotSaver.getInstance().save(activity, key);
            }
        }catch (Exception e){

        }

    }

}
