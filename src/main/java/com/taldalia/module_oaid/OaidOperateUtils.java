/*
 * Holds the process-wide OAID and a list of error messages, and chooses which OAID helper to run.
 * initOaid starts a background thread that looks for marker files of known SDK versions in the
 * app's assets and maps the first match to a version string. It then builds the matching
 * MiitHelper class by reflection and invokes its lookup method. The helpers report back through
 * getInstance(...).setOaid and addEsErrors. The OAID and the error list are static fields, and
 * getInstance must run before addEsErrors because getInstance creates the list.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fendavel.tools.ApplicationInformationUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 返回oaid的初始化操作，公共实现oaid全局静态化存储值
 */
public class OaidOperateUtils {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OaidOperateUtils oaidOperateUtils;
    private String TAG = "TaldaLiaSDK--";
    private static String oaid = null;
    private static String ASSET_FILE_NAME_CERT = "libsbk_230222/com.sample.demo.cert.pem";
    /**
     * Overwritten by every getInstance call, so later asset scans and reflective helper
     * construction use the context from the most recent call.
     */
    private static Context mcontext;
    private static boolean isCertInit = false;
    /**
     * Created lazily in getInstance; addEsErrors expects it to exist already.
     */
    private static ArrayList<String> esErrors = null;
    private int upLoadNum = 0;

    private OaidOperateUtils() {
    }

    //公共获得实例实现
    public static OaidOperateUtils getInstance(Context context) {
        mcontext = context;
        if (oaidOperateUtils == null) {//第一层判断，提高效率；
            synchronized (OaidOperateUtils.class) {
                if (oaidOperateUtils == null) {//双重锁验证
                    Log.d("TaldaLiaSDK--", "执行实例化");
                    //执行实例化操作；
                    oaidOperateUtils = new OaidOperateUtils();
                }
            }
        }
        // Checked on every call, not only on first creation, so the list exists whenever an
        // instance has been handed out.
        if (esErrors == null) {
            esErrors = new ArrayList<>();
        }
        return oaidOperateUtils;
    }

    //初始化系统Oaid
    public void initOaid() {
        // Asset scanning and SDK setup run off the calling thread, so this returns before any OAID
        // is available.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkOaidSignFile();
            }
        }).start();
    }

    /**
     * 根据assets中存在的OAID文件判断SDK版本，并执行对应版本的获取方法；
     */
    private void checkOaidSignFile() {
        Log.d("TaldaLiaSDK--", "I/O线程扫文件开始时间 = " + System.currentTimeMillis() + " 毫秒");
        String version = getOaidVersion();
        //根据文件名称，执行对应版本的方法；
        if (!version.isEmpty()) {
            initHelper(version);
        }
        Log.d("TaldaLiaSDK--", "I/O线程扫文件结束时间 = " + System.currentTimeMillis() + " 毫秒");
    }

    /**
     * 依次查找assets中各版本的OAID文件，返回对应的版本号，都不存在时返回2.0.0；
     */
    private String getOaidVersion() {
        // Order matters and the first marker found wins. Example: if both niihhh.dat and
        // zlsioh.dat exist, 1.0.22 is returned; with none of the three present the result is
        // 2.0.0. Each file is opened only to test that it exists and is closed at once.
        if (mcontext != null) {
            try {
                Log.d(TAG, "getOaidVersion: 当前getAssets不为 null......");
                AssetManager assets = mcontext.getAssets();
                try {
                    assets.open("39285EFA.dex").close();
                    return "1.0.13";
                } catch (Exception e) {
                    Log.d("TaldaLiaSDK--", "Oaid13不存在");
                    //1.0.22版本的加载方法；
                    try {
                        assets.open("niihhh.dat").close();
                        return "1.0.22";
                    } catch (Exception e1) {
                        Log.d("TaldaLiaSDK--", "Oaid22不存在");
                        try {
                            assets.open("zlsioh.dat").close();
                            return "1.0.25";
                        } catch (Exception e2) {
                            Log.d("TaldaLiaSDK--", "Oaid25不存在");
                            Log.d(TAG, "getOaidVersion: 返回2.0.0");
                            return "2.0.0";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 根据assets中不同文件名称，执行不同版本的oaid调用;
     *
     * @param version 在checkOaidSignFile中得到的oaid版本号；
     */
    private void initHelper(String version) {
        // Versions 1.0.22 and 1.0.25 share MiitHelper22; any other string matches no case and does
        // nothing.
        switch (version) {
            case "1.0.13":
                Log.d("TaldaLiaSDK--", "执行到Oaid1.0.13");
                adapteOaid13();
                break;
            case "1.0.22":
                Log.d("TaldaLiaSDK--", "执行到Oaid1.0.22");
                adapteOaid22();
                break;
            case "1.0.25":
                Log.d("TaldaLiaSDK--", "执行到Oaid1.0.25");
                adapteOaid22();
                break;
            case "2.0.0":
                String deviceName = ApplicationInformationUtils.getInstance().getDeviceName(mcontext);
                Log.d("ShiyYueSDK--", "执行到Oaid2.0.0，当前设备为：" + deviceName);
                // When ApplicationInformationUtils reports the device name 模拟器, the 2.0 helper is
                // skipped and no OAID is set.
                if (!deviceName.equals("模拟器")) {
                    adapteOaid20();
                }
                break;
        }
    }

    /**
     * oaid1.0.13版本，反射方法获取OAID；
     */
    private void adapteOaid13() {
        try {
            // Loaded by name, so a helper class absent from the build only raises an exception
            // that the catch below prints.
            Class<?> clazz = Class.forName("com.taldalia.module_oaid.MiitHelper13");
            Constructor<?> constructor;//含参构造
            constructor = clazz.getConstructor(Context.class);
            IMiitHelper miitHelper = (IMiitHelper) constructor.newInstance(mcontext);//实例化作用：调用getDeviceIds方法;
            Method method = clazz.getMethod("getDeviceIds", Context.class);
            method.setAccessible(true);
            method.invoke(miitHelper, mcontext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    调用反射调用2.0的oaid，
     */
    private void adapteOaid20() {
        try {
            Class<?> clazz = Class.forName("com.taldalia.module_oaid.MiitHelper20");
            Constructor<?> constructor;//含参构造
            constructor = clazz.getConstructor(Context.class);
            IMiitHelper miitHelper = (IMiitHelper) constructor.newInstance(mcontext);//实例化作用：调用getDeviceId方法;
            // Calls getDeviceId, the MiitHelper20 entry point, unlike the getDeviceIds used by the
            // 1.0 helpers.
            Method method = clazz.getMethod("getDeviceId", Context.class);
            method.setAccessible(true);
            method.invoke(miitHelper, mcontext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用oaid1.0具体版本；
     */
    private void adapteOaid22() {
        try {
            Class<?> clazz = Class.forName("com.taldalia.module_oaid.MiitHelper22");
            Constructor<?> constructor;//含参构造
            constructor = clazz.getConstructor(Context.class);
            IMiitHelper miitHelper = (IMiitHelper) constructor.newInstance(mcontext);//实例化作用：调用getDeviceIds方法;
            // Both 1.0.22 and 1.0.25 reach MiitHelper22 through this one reflective call.
            Method method = clazz.getMethod("getDeviceIds", Context.class);
            method.setAccessible(true);
            method.invoke(miitHelper, mcontext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOaid() {
        // Null until a helper's listener calls setOaid; after a completed lookup it holds the OAID
        // or an empty string.
        return oaid;
    }

    /**
     * 统计出现异常或错误情况，方便对oaid失败进行排除；
     *
     * @param error 单个错误信息
     */
    public void addEsErrors(String error) {
        // Null and empty messages are dropped.
        if (error != null && !error.isEmpty()) {
            esErrors.add(error);
        }
    }

    public void setOaid(String oaid) {
        // Writes the static field, so the value is shared by the whole process.
        OaidOperateUtils.oaid = oaid;
    }
}
