/*
 * Obtains the device OAID through the MdidSdkHelper 2.0 SDK and stores it in the OaidOperateUtils
 * singleton. The constructor loads the native msaoaidsec library only when the CPU ABI does not
 * contain x86, and records the result in isArchSupport. getDeviceId starts the chain. getDeviceIds
 * gets a certificate into InitCert, from the cache or fetched asynchronously, and then initSdk
 * calls InitSdk and branches on its return code. onSupport is reached either from the SDK or
 * directly from initSdk, and it ends by handing the OAID, or an empty string, to _listener for
 * storage. The static isCertInit and initCount are shared by every instance.
 */
package com.taldalia.module_oaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.lang.reflect.Method;

/**
 * OAIDV2.0获取方法文件
 */
public class MiitHelper20 implements IIdentifierListener, IMiitHelper {

    public static final String TAG = "TaldaLiaSDK--20";
    /**
     * Static, so once any instance gets a successful InitCert, later getDeviceIds calls on any
     * instance skip certificate setup and go straight to initSdk.
     */
    private static boolean isCertInit = false;
    private Context context;
    /**
     * Set only by loadLibrary. False means the ABI contained x86 or the ABI lookup failed, and
     * onSupport then ignores the supplier and reports an empty OAID.
     */
    private boolean isArchSupport = false;
    //是否开启Debug，用于打印调试输出的logcat log, OAID的SDK会有简单的log输出。
    public boolean isSDKLogOn = true;
    /**
     * Receives the final OAID from onSupport and stores it, using the context given to the
     * constructor rather than the one passed to getDeviceIds.
     */
    private final AppIdsUpdater _listener = new AppIdsUpdater() {

        @Override
        public void onIdsValid(String oaid) {
            // 获取到oaid，存储在本地即可；
            OaidOperateUtils.getInstance(context).setOaid(oaid);
            Log.d("TaldaLiaSDK--", "回调获得OaidV2.0.0值为：" + oaid);
        }
    };

    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor; a mismatch only logs a
     * warning and does not stop initialisation.
     */
    public static final int HELPER_VERSION_CODE = 20230516;
    /**
     * initSdk re-fetches the certificate only while this is below 1, so the re-fetch happens once
     * per process unless something resets this public field.
     */
    public static int initCount = 0;//设置初始化次数；

    public MiitHelper20(Context context) {
        this.context = context;
        try {
            Log.d(TAG, "checkOaidSignFile，MiitHelper20: 初始化SDK包");
            // The returned architecture text is ignored here; the call matters for its side effect
            // on isArchSupport, which is checked just below and in onSupport.
            this.loadLibrary("msaoaidsec");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "初始化Oaid2.0版本异常或不存在");
        }
        if (this.isArchSupport) {
            if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
                Log.w(TAG, "SDK version not match.");
            }
        }
    }

    /**
     * OAID初始化调用入口
     *
     * @param context 上下文context
     */
    public void getDeviceId(Context context) {
        // Requests only the OAID; VAID and AAID lookups stay off.
        this.getDeviceIds(context, true, false, false);
    }

    /**
     * 具体执行获取OAID值，具体执行方法,IDataListerner：接口回调当前文件位置；
     *
     * @param cxt      上下文
     * @param getOAID  可选择是否获取oaid
     * @param getVAID  可选择是否获取vaid
     * @param getAAID  可选择是否获取aaid
     */
    public void getDeviceIds(Context cxt, boolean getOAID, boolean getVAID, boolean getAAID) {
        // The package name is only logged here; the certificate fetch below asks ConfigUtils for
        // it again.
        String packageName = "";
        try {
            packageName = ConfigUtils.getPackageName(cxt);
            Log.d(TAG, "getDeviceIds: current packgeName：" + packageName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getDeviceIds: 执行获取证书内容请求异常");
        }
        // Certificate setup repeats on each call until one InitCert succeeds, because a failed
        // InitCert leaves isCertInit false.
        if (!isCertInit) {
            try {
                String cacheCertificate = ConfigUtils.getCacheCertificate(cxt);
                // An empty cached certificate must be fetched first, so InitCert and initSdk then
                // run later inside the callback rather than before this method returns.
                if (cacheCertificate.isEmpty()) {
                    Log.d(TAG, "getDeviceIds: cacheCert为空");
                    //异步方法中获取;
                    AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt,
                            new IDataListerner() {
                                @Override
                                public void callBackData(String coreCertificate) {
                                    // initSdk runs even when InitCert fails, because InitSdk then
                                    // returns the certificate error code, which initSdk handles.
                                    isCertInit = MdidSdkHelper.InitCert(cxt, coreCertificate);
                                    if (!isCertInit) {
                                        // 若InitCert失败，InitSdk的返回值会返回证书错误码
                                        Log.d(TAG, "getDeviceIds: cert init failed1");
                                    }
                                    initSdk(cxt, getOAID, getVAID, getAAID);//初始化SDK；
                                }
                            }
                    );
                } else {
                    isCertInit = MdidSdkHelper.InitCert(cxt, ConfigUtils.getCacheCertificate(cxt));
                    if (!isCertInit) {
                        Log.d(TAG, "getDeviceIds: cert init failed2");
                    }
                    initSdk(cxt, getOAID, getVAID, getAAID);
                }
            } catch (Error error) {
                error.printStackTrace();
            }
        } else {
            initSdk(cxt, getOAID, getVAID, getAAID);
        }
    }

    /**
     * Calls InitSdk and branches on its return code. For the codes after which the SDK does not
     * call onSupport, it calls onSupport itself with a fresh IdSupplierImpl so the listener still
     * stores a result. The asynchronous and synchronous success codes leave delivery to the SDK.
     * If InitSdk throws an Error, errCode stays 0, only the unknown-code log runs, and onSupport
     * is never called.
     */
    public void initSdk(Context cxt, boolean getOAID, boolean getVAID, boolean getAAID) {
        // An Error from the timeout setter is printed and initialisation continues without it.
        try {
            //设置异步方式OAID的超时时长
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error error) {
            error.printStackTrace();
        }
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, getOAID, getVAID, getAAID, this);
        } catch (Error error) {
            error.printStackTrace();
        }
        // Handed to onSupport only in the branches where the SDK will not call it.
        IdSupplierImpl _supplier = new IdSupplierImpl();
        if (errCode == 1008615) {// sdk调用出错
            Log.d(TAG, "sdk调用出错, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008616) {// 证书未初始化或证书无效
            Log.d(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            // Certificate, device and vendor failures are also added to the singleton's error
            // list; config-load and SDK-call failures are only logged.
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为：" + errCode + " 证书未初始化或证书无效");
            // 只重新获取一次证书，避免反复重试
            if (initCount < 1) {
                // Example: the first 1008616 sees initCount 0, raises it to 1 and fetches a new
                // certificate whose callback reruns initSdk; if that rerun returns 1008616 again,
                // initCount is 1 and no further fetch happens.
                initCount++;
                AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt, new IDataListerner() {
                    @Override
                    public void callBackData(String coreCertificate) {
                        isCertInit = MdidSdkHelper.InitCert(cxt, coreCertificate);
                        if (!isCertInit) {
                            Log.d(TAG, "getDeviceIds: cert init failed1");
                        }
                        initSdk(cxt, getOAID, getVAID, getAAID);
                    }
                });
            }
            // Runs at once, before the re-fetched certificate arrives, so a result is stored first
            // and may be overwritten by the retry's result.
            onSupport(_supplier);
        } else if (errCode == 1008612) {// 不支持的设备, SDK内部不会回调onSupport
            Log.d(TAG, "不支持的设备, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为：" + errCode + " 不支持的设备, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008613) {// 加载配置文件出错, SDK内部不会回调onSupport
            Log.d(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008611) {// 不支持的设备厂商, SDK内部不会回调onSupport
            Log.d(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为：" + errCode + " 不支持的设备厂商, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008614) {// 获取接口是异步的，SDK内部会回调onSupport
            Log.d(TAG, "获取接口是异步的，SDK内部会回调onSupport");
        } else if (errCode == 1008610) {// 获取接口是同步的，SDK内部会回调onSupport
            Log.d(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        } else {
            Log.d(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    /**
     * Receives the OAID once onSupport has finished; an empty string means none was obtained.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    @Override
    public String getOaid() {
        // Returns null; the obtained OAID is kept by OaidOperateUtils and read through its
        // getOaid.
        return null;
    }

    /**
     * 载入依赖的lib，x86架构下不加载
     *
     * @param libName 要加载的库名称
     * @return 当前架构说明
     */
    public String loadLibrary(String libName) {
        Log.d(TAG, "loadLibrary: OAID的msaoaidsec初始化....");
        // Reads ro.product.cpu.abi through the hidden SystemProperties.get(key, default) by
        // reflection; that method is static, so the receiver passed to invoke is ignored.
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
            String cpuAbi = (String) method.invoke(systemPropertiesClass, "ro.product.cpu.abi", "");
            // Example: an ABI of x86_64 contains x86, so the library is not loaded and
            // isArchSupport becomes false; arm64-v8a loads it and sets true.
            if (cpuAbi.contains("x86")) {
                isArchSupport = false;
            } else {
                isArchSupport = true;
                System.loadLibrary(libName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isArchSupport) {
            Log.d(TAG, "loadLibrary: Arch: x86");
            return "Arch: x86\n";
        } else {
            Log.d(TAG, "loadLibrary: Arch: Not x86");
            return "Arch: Not x86";
        }

    }

    /**
     * 获取2.0版本的方法；根据返回的一个IdSupplier实例获取oaid等值;
     *
     * @param supplier 唯一参数，当前类的默认执行参数
     */
    public void onSupport(IdSupplier supplier) {
        // Entry point both for the SDK's listener callback and for initSdk's failure branches.
        if (supplier == null) {
            Log.d(TAG, "onSupport: supplier is null");
            return;
        }
        if (_listener == null) {
            Log.d(TAG, "onSupport: callbackListener is null");
            return;
        }
        boolean supported;
        String oaid = null, vaid = null, aaid = null;
        boolean limited = false;
        // Supplier values are read only when isArchSupport is true; otherwise all ids stay null
        // and supported is false, so the listener gets an empty string.
        if (isArchSupport) {
            Log.d(TAG, "onSupport: isArchSupport为true");
            supported = supplier.isSupported();
            limited = supplier.isLimited();
            oaid = supplier.getOAID();
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
            if (!supported) {//SDK不支持该设备标识码
                Log.d(TAG, "设备标识不支持：" + Build.FINGERPRINT);
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为False，设备标识不支持：设备信息为=" + Build.FINGERPRINT);
            }
            if (supported && limited) {
                Log.d(TAG, "获取不到OAID，判断真机上的广告标识符对应开关是否开启;");
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为True 和 isLimited 为True，只有开启广告标识符对应开关才具备获取OAID能力");
            }
        } else {
            Log.d(TAG, "onSupport: isArchSupport为False");
            supported = false;
        }
        Log.d(TAG, "onSupport: ids: \n" + "support: " + (supported ? "true" : "false")
                + "\nlimit: " + (limited ? "true" : "false") + "\nOAID: "
                + oaid + "\nVAID: " + vaid + "\nAAID: " + aaid + "\n");
        // Null and empty OAIDs are both passed on as an empty string, so the listener never
        // receives null.
        if (oaid != null && !oaid.isEmpty()) {
            _listener.onIdsValid(oaid);
        } else {
            _listener.onIdsValid("");
        }
    }
}
