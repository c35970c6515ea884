/*
 * Provides one lazily created shared instance that hands device, app, screen and channel values to
 * callers, and holds most lookups back until a privacy-consent flag is set. onAppAttach registers
 * an event listener; when the consent event arrives, the listener sets the flag and calls
 * initUtils with the application, which reads a channel config from assets and starts OAID
 * retrieval. ignorePrivacy sets the same flag directly. Until the flag is set, gated getters
 * return a fixed placeholder string, or -1 or false, instead of real data. Custom Android ID, OAID
 * and ext values from the static setters take precedence over system lookups and skip the consent
 * check.
 */
package com.fendavel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taldalia.module_oaid.AsyncTaskUtils;
import com.taldalia.module_oaid.OaidOperateUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.IEventListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.fendavel.tools.utils.ChannelADParameterRequestUtils;
import com.fendavel.tools.utils.InterrogationUtils;
import com.fendavel.tools.utils.NetAssistUtils;
import com.fendavel.tools.utils.NotchTools;
import com.fendavel.tools.utils.ScreenUtil;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.net.AsynchronousOperationUtils;
import com.fendavel.tools.utils.notch.DeviceAdapter;
import com.fendavel.tools.utils.util.DeviceUtil;
import com.fendavel.tools.utils.util.EmulatorUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用信息获取工具类
 * 目前提供imei、mac地址、imsi、操作系统版本、手机型号
 */
public class ApplicationInformationUtils {

    /**
     * Asset file read by initUtils; whether its TALDALIA_CHANNEL_DEALER_ID key is present decides
     * whether OAID initialisation starts.
     */
    private static final String CONFIG_FILE_NAME = "taldalia_channel_config.properties";

    /**
     * Static and shared by all callers. initUtils always overwrites it, getNotchHeight sets it
     * only while it is still null, and getOaid and getContext read it. It is null until one of
     * those two methods has run.
     */
    private static Context mContext;
    private static ApplicationInformationUtils applicationInformationUtils;
    private static final String TAG = "ApplicationInformationUtils";

    /**
     * Android Id为自定义Android Id，如果渠道侧有则传
     */
    public static String customAndroidId = "";

    /**
     * Oaid为自定义OAID，如果渠道侧有则传
     */
    public static String customOaid = "";

    public static String webId = "";

    public static String expand = "";

    private String mGaid;

    private boolean isInit;

    /**
     * ext为自定义渠道侧点错上报字段
     */
    public static String ext = "";

    /**
     * 异形屏摄像头适配
     */
    private DeviceAdapter deviceAdapter;

    private ApplicationInformationUtils() {
    }

    /**
     * The outer null check avoids locking once the instance exists; the inner check, made under
     * the class lock, keeps two racing threads from both constructing an instance.
     */
    public static ApplicationInformationUtils getInstance() {
        if (applicationInformationUtils == null) {
            synchronized (ApplicationInformationUtils.class) {
                if (applicationInformationUtils == null) {
                    applicationInformationUtils = new ApplicationInformationUtils();
                }
            }
        }

        return applicationInformationUtils;
    }

    /**
     * 设置AndroidId 自定义
     * 在渠道侧有的情况下，赋值
     *
     * @param aId AndroidId
     */
    public static void setAndroidId(String aId) {
        ApplicationInformationUtils.customAndroidId = aId;
    }

    /**
     * 设置ext 自定义
     * 在渠道侧有的情况下，赋值
     *
     * @param ext ext
     */
    public static void setExt(String ext) {
        ApplicationInformationUtils.ext = ext;
    }

    /**
     * 设置OAID 自定义
     * 在渠道侧有的情况下，赋值
     *
     * @param oId OAID
     */
    public static void setOaid(String oId) {
        ApplicationInformationUtils.customOaid = oId;
    }

    /**
     * Read by every gated getter through checkBlock. Only the consent listener in onAppAttach or
     * ignorePrivacy sets it to true, and nothing in this class sets it back to false.
     */
    private boolean privacyAgreed = false;
    
    /**
     * 检测敏感信息获取是否阻断
     *
     * @return true - 阻断， false - 不阻断
     */
    public boolean checkBlock() {
        if (!privacyAgreed) {
            // Logs an error on every refused lookup, so repeated calls before consent log
            // repeatedly.
            TaldaLiaLog.e("ApplicationInformationUtils not agreed!");
            return true;
        }
        return false;
    }

    /**
     * 获取AndroidId。
     *
     * @param context 上下文
     * @return android_id
     */
    public String getAndroidId(Context context) {
        // A non-empty custom ID is returned even before consent; null or empty falls through to
        // the consent check.
        if (!TextUtils.isEmpty(customAndroidId)) {
            return customAndroidId;
        }
        // Returns the placeholder text rather than an ID, so callers get a non-empty value that is
        // not a real identifier.
        if (checkBlock()) return "协议未被同意";
        return SyStemDataUtils.getInstance().getAndroidID(context);
    }

    /**
     * 获取包名
     *
     * @param context 上下文
     * @return 包名
     */
    public String getPackageName(Context context) {
        if (checkBlock()) return "协议未被同意";
        return SyStemDataUtils.getInstance().getPackageName(context);
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 应用名称
     */
    public String getApkName(Context context) {
        if (checkBlock()) return "协议未被同意";
        return SyStemDataUtils.getInstance().getAppName(context);
    }

    /**
     * 获取应用版本号
     *
     * @param context 上下文
     * @return 应用版本号
     */
    public String getApkVer(Context context) {
        if (checkBlock()) return "协议未被同意";
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Looks up this app's own package. If the package manager cannot find it, the method
            // returns an empty string instead of throwing.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return versionName;
    }

    /**
     * 获取mac地址
     *
     * @param context 上下文
     * @return mac地址
     */
    public String getMac(Context context) {
        if (checkBlock()) return "协议未被同意";
        return DeviceUtil.getMac(context);
    }

    /**
     * 获取操作系统版本号
     *
     * @return 操作系统版本号
     */
    public String getOsVer() {
        if (checkBlock()) return "协议未被同意";
        return DeviceUtil.getSystemVersion();
    }

    /**
     * 获取获取SDK版本号
     *
     * @return SDK版本号
     */
    @Deprecated
    public String getSdkVer(Context context) {
        try{
            // A missing key or any exception during the lookup leaves the method returning an
            // empty string. The exception is printed, not rethrown.
            if (TaldaLiaSDK.getInstance().getChannelInfo().contains("CHANNEL_SDK_VERSION_NAME")) {
                return TaldaLiaSDK.getInstance().getChannelInfo().getString("CHANNEL_SDK_VERSION_NAME");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }
    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public String getDeviceName(Context context) {
        if (checkBlock()) return "协议未被同意";

        // Emulator detection wins over everything else. On a real device, brand and model are
        // joined with one space, so brand "Acme" and model "X1" give "Acme X1".
        return (EmulatorUtils.isEmulator(context) ? "模拟器" : (DeviceUtil.getDeviceBrand()
                + " " + DeviceUtil.getSystemModel()));
    }
    

    /**
     * 获取设备标识
     *
     * @param context 上下文
     * @return IMEI
     */
    public String getImei(Context context) {
        if (checkBlock()) return "协议未被同意";
        /*
            OPPO渠道特殊处理
         */
       if(InterrogationUtils.isOppoChannel()){
            return "";
        }

        String imei = DeviceUtil.getIMEI(context, 0);
        // A null from the device lookup becomes an empty string, so callers never receive null.
        return imei != null ? imei : "";
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public String getNetwork(Context context) {
        if (checkBlock()) return "协议未被同意";
        return String.valueOf(NetAssistUtils.getNetworkType(context));
    }

    /**
     * 获取运营商信息
     *
     * @param context 上下文
     * @return 运营商信息
     */
    public String getImsi(Context context) {
        // A null context returns the same placeholder as refused consent, so callers cannot tell
        // the two cases apart.
        if (context == null) return "协议未被同意";
        if (checkBlock()) return "协议未被同意";
        // Both null and empty operator values collapse to an empty string.
        return TextUtils.isEmpty(DeviceUtil.getOperators(context))?"":DeviceUtil.getOperators(context);
    }

    /**
     * 获取ssaid
     *
     * @param context 上下文
     * @return ssaid
     */
    public String getDevStr(Context context) {
        if (checkBlock()) return "协议未被同意";
        String serverURL = TaldaLiaSDK.getInstance().getTaldaLiaServerURL();
        String devStr;

        try {
            // The server URL picks the source. Any URL containing "rhsdk", including the third
            // listed host, uses the device string; other URLs use the Android ID. Any exception,
            // such as a null URL, falls back to the device string.
            if (serverURL.contains("sdk.vendor-one.example") || serverURL.contains("sdk-test.vendor-one.example")
                    || serverURL.contains("rhsdk.vendor-two.example") || serverURL.contains("rhsdk")) {
                devStr = SyStemDataUtils.getInstance().getDevStr(context);
            } else {
                devStr = SyStemDataUtils.getInstance().getAndroidID(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            devStr = SyStemDataUtils.getInstance().getDevStr(context);
        }

        // Normalises a null result to an empty string.
        return devStr == null ? "" : devStr;
    }


    /**
     * Not consent-gated. The adapter is created once and cached. A null adapter or any exception
     * yields 0, so 0 means either no notch or a failure.
     */
    public int getNotchHeight(Activity context) {
        try {
            if (mContext == null) {
                mContext = context;
            }
            if (deviceAdapter == null) {
                deviceAdapter = DeviceAdapter.Create();
            }

            if (deviceAdapter == null) {
                return 0;
            }
            return deviceAdapter.getNotchHeigth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 初始化获取oaid的工具类
     */
    public void initUtils(Context context){
        // Before consent, initialisation is skipped; it runs later when the consent listener calls
        // it.
        if (checkBlock()) {
            TaldaLiaLog.d("ApplicationInformationUtils init failed: 请先同意协议");
            return;
        }
        mContext = context;
        // 读取渠道配置中的主渠道ID，读取失败时视为"-1"
        String masterId;
        // try-with-resources closes the reader on both success and failure.
        try (InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(CONFIG_FILE_NAME), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            masterId = properties.getProperty("TALDALIA_CHANNEL_DEALER_ID");
        } catch (Exception e) {
            e.printStackTrace();
            // A read failure gives "-1", which is non-null, so OAID init still runs. It is skipped
            // only when the file loads but lacks the key.
            masterId = "-1";
        }
        if (masterId != null) {
            TaldaLiaLog.d("ApplicationInformationUtils init oaid");
            OaidOperateUtils.getInstance(context).initOaid();
        } else {
            TaldaLiaLog.d("masterID is null....");
        }
    }


    /**
     * 获取oaid
     *
     * @return oaid
     */
    public String getOaid() {
        if (!TextUtils.isEmpty(customOaid)) {
            return customOaid;
        }
        // No consent check here. The helper receives mContext, which is null if neither initUtils
        // nor getNotchHeight has run.
        return OaidOperateUtils.getInstance(mContext).getOaid();
    }

    public String getGaid(){
        return mGaid;
    }

    public int getScreenWidth(Context context) {
        if (checkBlock()) return -1;
        // Index 0 of the size array is the width; before consent the method returns -1.
        return ScreenUtil.getScreenSize(context)[0];
    }

    public int getScreenHeight(Context context) {
        // Index 1 of the same array is the height, returned without a consent check.
        return ScreenUtil.getScreenSize(context)[1];
    }

    public String getExt() {
        TaldaLiaLog.d("ext="+ext);
        // Logs the raw value, then turns null into an empty string.
        return TextUtils.isEmpty(ext)?"":ext;
    }

    /**
     * 获取状态栏高度
     *
     * @param activity 所在的Activity
     * @return 状态栏高度，<0表示获取失败
     */
    public int getStatusBarHeight(Activity activity) {
        if (checkBlock()) return -1;
        // Returns -1 before consent, which matches the documented "<0 means failure".
        return NotchTools.getFullScreenTools().getStatusHeight(activity.getWindow());
    }

    /**
     * 判断是否为刘海屏
     *
     * @param activity 所在的Activity
     * @return boolean是否为刘海屏
     */
    public boolean isNotchScreen(Activity activity) {
        if (checkBlock()) return false;
        return NotchTools.getFullScreenTools().isNotchScreen(activity.getWindow());
    }

    /**
     * 获取渠道相关信息
     *
     * @return String 获取渠道相关信息
     */
    public String getChannelADParams(Context context) {
        // Delegates entirely; no consent check.
        return ChannelADParameterRequestUtils.getChannelADInfo(context);
    }

    /**
     * 获取渠道相关信息
     *
     * @return String 获取渠道相关信息
     */
    public String getRHParams(Context context) {
        // Delegates to an asset-properties read; no consent check.
        return ChannelADParameterRequestUtils.getAssetsProperties(context);
    }

    /**
     * 获取上下文
     *
     * @return Context上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Must run before the consent event is raised, because the listener it registers is what sets
     * privacyAgreed and triggers initUtils.
     */
    public void onAppAttach(Context context) {

        // The certificate request and the library load share one try that catches Throwable. A
        // missing native library is only logged, and a failed certificate request also skips the
        // library load.
        try {
            if (context != null) {
                TaldaLiaLog.d("首次请求OAID证书......");
                AsyncTaskUtils.firstGetCertificateContent(context.getPackageName(), context);
            }else{
                TaldaLiaLog.d("当前context为空...");
            }
            //加载证书安全库
            System.loadLibrary("msaoaidsec");
            TaldaLiaLog.d("ApplicationInformationUtils.onAppAttach 已加载msaoaidsec");
        } catch (Throwable e) {

            TaldaLiaLog.d("msaoaidsec不存在");
        }

        // Each call adds another listener, so calling this twice makes initUtils run twice when
        // consent arrives.
        EventHandler.getInstance().addListener(new IEventListener() {

            @Override
            public void onEvent(Context context, int event, boolean result, String message, Object data){
                // 隐私协议已同意事件
                if (event == 991004){
                    try {
                        EventHandler.getInstance().makeCallLog("ApplicationInformationUtils.privacyAgreed");
                        // The flag is set before initUtils because initUtils begins with
                        // checkBlock; in the reverse order, initialisation would return early.
                        privacyAgreed = true;
                        // Uses the SDK's application object rather than the context passed to
                        // onEvent.
                        getInstance().initUtils(TaldaLiaSDK.getInstance().getApplication());
                    }
                    catch (Exception err){
                        TaldaLiaLog.e("EventHandler onEvent error: "+err.toString());
                    }
                }
            }
        });
    }

    /**
     * 忽略隐私检测，需要能取到敏感信息的业务调用此方法
     */
    public void ignorePrivacy(){
        // Sets only the flag and does not call initUtils, so OAID initialisation is not started
        // here.
        privacyAgreed = true;
    }

    public void initServerDevStr(Context context, IDevStrListener listener){
        TaldaLiaLog.d("initServerDevStr.......");
        // Not consent-gated; the result is delivered asynchronously through the listener.
        AsynchronousOperationUtils.getDevStr(context,listener);
    }

    private static final String APPINFO_VERSION = "1.1.0";
}
