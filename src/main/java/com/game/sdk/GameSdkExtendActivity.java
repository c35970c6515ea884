/*
 * Sets up crash and performance reporting for the game activity and exposes it to Lua-side calls
 * through callCommonFunc. initExtendSdk starts Bugly (only when READ_PHONE_STATE is granted), then
 * the SYMonitorCrash handler, then checks whether the performance manager can be initialised. That
 * init needs both a device id and a resource version. So setDeviceId, setResVersion and
 * initExtendSdk all lead into checkInitPerfmate, where the _perfmateInited flag lets only the
 * first complete call run initPerfmate. Collection starts from the init callback, after which
 * callers can stop or restart it, tag sections or post latency.
 */
package com.game.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.game.core.GameActivity;
import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.callback.ResultCallback;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxHelper;

import xcrash.SYMonitorCrash;
import xcrash.SYMonitorCrashCallBack;
import xcrash.callback.CrashHandleCallback;

public class GameSdkExtendActivity extends GameActivity {
    /**
     * Both strings start empty, and checkInitPerfmate treats empty as not yet set.
     */
    private String _deviceId = "";
    private String _resVer = "";
    private boolean _perfmateInited = false;

    /*
     * 设置用户号（hitbug 和性能统计）
     * @param userId 　账号id
     */
    private void setUserId(String userId) {
        setHitbugUserId(userId);
        setPerfmateUserId(userId);
    }

    ///////////////////////////////////////-----------bugly------------/////////////////////////////////////////
    /*
     * 有读取手机状态权限时初始化Bugly
     */
    @Override
    public void initBuglyConfig() {

        // Without READ_PHONE_STATE granted, Bugly is skipped on this call. A failed native library
        // load is only printed, and CrashReport is initialised anyway.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                System.loadLibrary("Bugly");
            } catch (Exception | UnsatisfiedLinkError ex) {
                ex.printStackTrace();
            }

            CrashReport.initCrashReport(getApplicationContext(), /*appid*/"YOUR_BUGLY_APP_ID", /*isDebug */false);
        }
    }

    public void testJavaCrash() {
        String nullStr = null;
        // Dereferencing the null string throws an uncaught NullPointerException on the calling
        // thread.
        System.out.println(nullStr.length());
    }
    //////////////////////////////////////(end)-----------bugly------------(end)/////////////////////////////////////////

    ///////////////////////////////////////-----------hitbug------------/////////////////////////////////////////
    private void initHitbug() {
        // The crash callback only logs its arguments. The same "27" string is passed as the
        // product to initPerfmate.
        SYMonitorCrash.getInstance().init(getApplication(), "27", new SYMonitorCrashCallBack() {
            @Override
            public void crashCallBack(final String message, final String detail, final boolean sdkReady) {
                Log.d(TAG, "crashCallBack: " + sdkReady + ", s: " + message + ", s1: " + detail);
            }
        });

        SYMonitorCrash.getInstance().setDefaultCrashHandleCallback(new CrashHandleCallback() {
            @Override
            public void onCrashHandleStart() {
                // 崩溃时附带lua调用栈
                String stack =Cocos2dxHelper.getLuaCallStack();
                Log.d(TAG, "hitbug lua stack: " + stack);
                // The Lua stack is attached only when it is longer than 20 characters, so a
                // 12-character stack string is dropped.
                if (stack.length() > 20) {
                    SYMonitorCrash.getInstance().addCustomExtraInfo(stack);
                }
            }
        });
    }

    /*
    * 设置用户号
    * @param userId 　账号id
     */
    private void setHitbugUserId(String userId) {
        SYMonitorCrash.getInstance().setAccountId(userId);
    }

    private void reportLuaErr(String name, String msg) {
        // name is passed as both of the first two SDK arguments.
        SYMonitorCrash.getInstance().sendErrorMessage(this, name, name, msg);
    }
    //////////////////////////////////////(end)-----------hitbug------------(end)/////////////////////////////////////////


    ///////////////////////////////////////-----------各种性能数据------------/////////////////////////////////////////

    /*
     * 插入游戏信息
     * @param gameInfo 游戏信息
     */
    private void insertGameInfo(String gameInfo) {
        PerformanceDataManager.getInstance().insertGameInfo(gameInfo, new ResultCallback() {
            @Override
            public void callBack(boolean reportingEnabled) {
            }
        });
    }

    /*
     * 插入网络时延
     * @param latency 时延
     */
    private void postNetworkLatency(int latency) {
        PerformanceDataManager.getInstance().postNetworkLatency(latency);
    }

    /*
     * 开始性能统计
     */
    private void startPerfmate() {
        PerformanceDataManager.getInstance().start();
    }

    /*
     * 结束性能统计
     */
    private void stopPerfmate() {
        PerformanceDataManager.getInstance().stop();
    }

    /*
     * 开始某个标签的性能统计
     */
    private void beginWithTag(String tag) {
        PerformanceDataManager.getInstance().beginWithTag(tag);
    }

    /*
     * 结束某个标签的性能统计
     */
    private void endWithTag(String tag) {
        PerformanceDataManager.getInstance().endWithTag(tag);
    }

    /*
     * 设置用户号
     * @param userId 　账号id
     */
    private void setPerfmateUserId(String userId) {
        PerformanceDataManager.getInstance().setUserId(userId);
    }

    private void setResVersion(String resVersion) {
        this._resVer = resVersion;
        checkInitPerfmate();
    }

    private void setDeviceId(String deviceId) {
        this._deviceId = deviceId;
        checkInitPerfmate();
    }

    /**
     * Perfmate starts only once both the device id and the resource version are non-empty.
     * Whichever setter runs last triggers init, and initExtendSdk checks again in case both were
     * set earlier; only the first of these calls inits it.
     */
    private void checkInitPerfmate() {
        if (_perfmateInited) {
            return;
        }

        if (_deviceId.length() == 0) {
            Log.d(TAG, "checkInitPerfmate: _deviceId is empty");
            return;
        }

        if (_resVer.length() == 0) {
            Log.d( TAG, "checkInitPerfmate: _resVer is empty");
            return;
        }

        //real init Perfmate
        _perfmateInited = true;
        // The flag is set before this call, so any call arriving during init returns at the first
        // check.
        initPerfmate();
    }

    private void initPerfmate() {
        Log.d( TAG, "Perfmate init: _resVer: " + this._resVer + ", _deviceId: " + this._deviceId);
        PerformanceDataManager.getInstance().initConfig(this, "27"/*product */, _deviceId, _resVer, new Completion() {
            @Override
            public void callBack(boolean success, String msg, Object data) {
                Log.d(TAG, "Perfmate init callBack: " + success + ", msg: " + msg);
                // Collection starts whatever success value the callback reports.
                startPerfmate();
            }
        });
    }
    ///////////////////////////////////////(end)-----------各种性能数据---------(end)/////////////////////////////////////////


    /*公共函数调用入口
     * */
    public String callCommonFunc(String func_name, String arg, int argn, float argf, String args) {
        // Most handlers take arg. postNetworkLatency takes argn, and hitbugReportLuaException
        // takes arg as the error name and args as the message. setHitbugUserId sets both the crash
        // and performance user ids. Unknown names are only logged, and the result is always empty.
        if (func_name.equals("insertGameInfo")) {
            insertGameInfo(arg);
        } else if (func_name.equals("setHitbugUserId")) {
            setUserId(arg);
        } else if (func_name.equals("hitbugReportLuaException")) {
            reportLuaErr(arg, args);
        } else if (func_name.equals("beginWithTag")) {
            beginWithTag(arg);
        } else if (func_name.equals("endWithTag")) {
            endWithTag(arg);
        } else if (func_name.equals("postNetworkLatency")) {
            postNetworkLatency(argn);
        } else if (func_name.equals("startPerfmate")) {
            startPerfmate();
        } else if (func_name.equals("stopPerfmate")) {
            stopPerfmate();
        } else if (func_name.equals("setDeviceId")) {
            setDeviceId(arg);
        } else if (func_name.equals("setResVersion")) {
            setResVersion(arg);
        } else {
            Log.d(TAG, "callCommonFunc_todo: " + func_name);
        }
        return "";
    }
    /*
    * 初始化扩展sdk：bugly、hitbug、性能统计
    */
    public void initExtendSdk() {
        // Perf init succeeds here only if the device id and resource version were already set;
        // otherwise the later setter call starts it.
        initBuglyConfig();
        initHitbug();
        checkInitPerfmate();
    }
}
