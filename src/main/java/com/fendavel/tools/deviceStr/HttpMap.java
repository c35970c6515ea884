/*
 * Builds the string maps sent in device requests. createDeviceIdMap gathers hardware, package,
 * security-check and environment readings into a fresh map. createHashMap merges caller-supplied
 * common parameters with device, merchant, account and id fields, then signs the result. Both
 * methods read the static webId and expand in ApplicationInformationUtils, and createHashMap also
 * reads the TaldaLiaSDK singleton, so that state must be ready before either call. HttpMap keeps
 * no state beyond its lazily created single instance, and each call returns a new map.
 */
package com.fendavel.tools.deviceStr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.util.SensorUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.game.util.Util;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.module_oaid.URLSortEncode;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.InterrogationUtils;
import com.fendavel.tools.utils.NetAssistUtils;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.util.AppSigning;
import com.fendavel.tools.utils.util.CarrierManagerUtil;
import com.fendavel.tools.utils.util.CheckSystemRoot;
import com.fendavel.tools.utils.util.DevStrUtil;
import com.fendavel.tools.utils.util.DeviceUtil;
import com.fendavel.tools.utils.util.EmulatorUtils;
import com.fendavel.tools.utils.util.FinidHook;
import com.fendavel.tools.utils.util.PackageInfoUtils;
import com.fendavel.tools.utils.util.SecurityCheckUtil;
import com.fendavel.tools.utils.util.VirtualApkCheckUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpMap {

    private static HttpMap httpMap;

    private HttpMap() {
    }

    /**
     * The instance is created on the first call. The second null check inside the class lock stops
     * two threads that both passed the first check from each creating an instance.
     */
    public static HttpMap getInstance() {
        if (httpMap == null) {
            synchronized (HttpMap.class) {
                if (httpMap == null) {
                    httpMap = new HttpMap();
                }
            }
        }
        return httpMap;
    }

    /**
     * 根据参数创造hashMap
     */
    public Map<String, String> createDeviceIdMap(Context context) {

        // A new map is created on every call, so a caller may change the result without affecting
        // later calls.
        HashMap<String, String> params = new HashMap<String, String>();
        // 硬件序列号
        params.put("serial_id", DeviceUtil.getDeviceSerial());  //1. 硬件序列号
        // 蓝牙Mac地址
        params.put("bluetooth_address", DeviceUtil.getBluetoothAddress());  //2. 蓝牙Mac地址
        // sim1   IMEI
        params.put("sim1_imei", DeviceUtil.getIMEI(context, 0));   //3. sim1   IMEI
        // sim2  IMEI
        params.put("sim2_imei", DeviceUtil.getIMEI(context, 1));    //4. sim2  IMEI
        //移动运营商
        params.put("sim_imer_operator", DeviceUtil.getOperators(context));   //5. 移动运营商
        // CPU核心数
        params.put("cpu_cores", DeviceUtil.getNumCores() + "");           //6.CPU核心数
        //CPU型号
        params.put("cpu_name", DeviceUtil.getCpuName());                 //7.CPU型号
        // CPU主频
        params.put("cpu_freq", DeviceUtil.getCurCpuFreq());              //8.CPU主频
        //时区
        params.put("timezone", DeviceUtil.getTimeZone());                 //9.时区
        // 手机型号
        params.put("os_model", DeviceUtil.getSystemModel());          //10.手机型号
        // 手机名称
        params.put("device_name", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel());    //11.手机名称
        // 自身内存
        params.put("sdcard_size", DeviceUtil.getSDCardMemory()[0] == null ? "" : DeviceUtil.getSDCardMemory()[0]);// 12. 自身内存
        // Casts the context to Activity, so an application or service context throws
        // ClassCastException here and no map is returned.
        params.put("resolution", DeviceUtil.getDisplayMetrics((Activity) context));  //13. 手机分辨率
        // fills the package cache that the install times and isMagisk read
        PackageInfoUtils.getPackages(context);
        // getTotalMemory is called twice. If the first call returns null, "" is stored; otherwise
        // the second call's value is stored.
        params.put("memory_size", DeviceUtil.getTotalMemory(context) == null ? "" : DeviceUtil.getTotalMemory(context)); // 14. 运行内存
        params.put("device_launch_time", DeviceUtil.getTimes());    // 15.  设备启动时长
        params.put("wx_install_time", PackageInfoUtils.getAppInstallTime(context, "wechat") + "");   // 16. 微信安装时间
        params.put("qq_install_time", PackageInfoUtils.getAppInstallTime(context, "qq") + "");        //17. 手机QQ安装时间
        params.put("zfb_install_time", PackageInfoUtils.getAppInstallTime(context, "zhifubao") + "");  //18. 支付宝安装时间
        params.put("tb_install_time", PackageInfoUtils.getAppInstallTime(context, "taobao") + "");     //19. 淘宝安装时间
        params.put("device_userName", Build.USER == null ? "" : Build.USER);   //20. 系统构建用户
        params.put("app_install_time", PackageInfoUtils.getAppInstallTime(context, "oneself") + ""); //21. 当前程序安装时间
        params.put("country_code", DeviceUtil.getCurrenArea(context) == null ? "" : DeviceUtil.getCurrenArea(context));    //22. 手机国家代号
        // Always sent as an empty string.
        params.put("system_update_time", "");  //23. 系统最近一次升级时间
        params.put("wid", ApplicationInformationUtils.webId);
        // The key is left out only when expand equals the empty string; a null expand is still
        // put, as null.
        if (!"".equals(ApplicationInformationUtils.expand)){
            params.put("expand", ApplicationInformationUtils.expand);
        }
        // simulator_brand and multi_simulator_id appear only when the emulator check passes, so
        // consumers must treat both keys as optional.
        if (EmulatorUtils.isEmulator(context)) {
            params.put("simulator_brand",EmulatorUtils.getSimulatorName(context));
            params.put("multi_simulator_id",EmulatorUtils.fetchShareDirectoryIdentity(context));
        }
        params.put("batteryPercent", DevStrUtil.batteryLevel(context)+"%");
        params.put("chargeState", SecurityCheckUtil.getSingleInstance().checkIsUsbCharging(context));
        params.put("isRoot", CheckSystemRoot.checkRoot(context)+"");
        params.put("isMagisk", PackageInfoUtils.isAppExist("com.topjohnwu.magisk")+"");
        // On the channel this helper flags, the three keys are still sent but empty, so the key
        // set stays the same across channels.
        if (InterrogationUtils.isOppoChannel()) {
            params.put("isHook", "");
            params.put("isMultiRun", "");
            params.put("riskApp", "");
        }else{
            params.put("isHook", FinidHook.isHook(context)+"");
            params.put("isMultiRun", VirtualApkCheckUtil.getSingleInstance().isMulti(context)+"");
            // An exception while listing packages is swallowed, which leaves riskApp absent rather
            // than empty.
            try {
                params.put("riskApp", PackageInfoUtils.getPackagesInfo(context).toString());
            } catch (Exception e) {
            }
        }
        params.put("isXposed", SecurityCheckUtil.getSingleInstance().isXposedExistByThrow()+"");
        params.put("isFride", SecurityCheckUtil.getSingleInstance().checkRunningProcesses(context)+"");
        params.put("isDebugger", SecurityCheckUtil.getSingleInstance().checkIsDebuggerConnected()+"");
        params.put("packageSignInfo", AppSigning.getMD5(context));
        params.put("dev_area", DevStrUtil.getAddress(context));
        params.put("phoneStartTime", DevStrUtil.getSystemStartupTime());
        params.put("inputMethodList", DevStrUtil.getInputList(context));
        params.put("curBrightness", DevStrUtil.getSystemBrightness(context)+"");
        params.put("maxBrightness", DevStrUtil.getMaxBrightness(context)+"");
        params.put("wifiName", DevStrUtil.getConnectWifiSsid(context));
        return params;
    }


    /**
     * 根据参数创造hashMap
     *
     * @param commParam 公共参数
     */
    public Map<String, String> createHashMap(Map<String, String> commParam, Context context) {
        // Entries from commParam go in first, so any later put with the same key, such as os_type,
        // wid or expand, overrides the caller's value.
        Map<String, String> params = new HashMap<>();

        // 公共参数添加
        if (commParam != null) {
            params.putAll(commParam);
        }
        // The last device string saved in shared preferences, or "" when none has been stored.
        String devStr =(String) SharedPreferencesUtils.getParam(context,"dev_str","");
        // ----------------------------------- 以下是设备相关参数添加 -----------------------------------

        params.put("source_mod", "sdk");
        // Defaults to 1; the ext step below replaces it only when the ext JSON carries os_type
        // "2".
        params.put("os_type", "1");
        // Emulators report the fixed label 模拟器 instead of brand and model.
        params.put("device_type", EmulatorUtils.isEmulator(context) ? "模拟器" : (DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel()));
        params.put("os_ver", DeviceUtil.getSystemVersion());
        params.put("carrier", CarrierManagerUtil.getCellularOperatorType(context));
        params.put("network", NetAssistUtils.getNetworkType(context) + "");
        Log.d("xxxxxxxxxxx", "oaid" + ApplicationInformationUtils.getInstance().getOaid());
        params.put("mac", DeviceUtil.getMac(context));

        // ----------------------------------- 以下是商户参数添加 -----------------------------------

        params.put("project_id", Util.getIntDataFromXML(context, "LeLanProjectId") + "");
        params.put("app_id", Util.getIntDataFromXML(context, "LeLanAppId") + "");

        // ----------------------------------- 以下是用户账号相关参数添加 -----------------------------------

        params.put("is_visitor", "1");

        // ----------------------------------- 以下是信息集合相关参数添加 -----------------------------------
        params.put("imei", !TaldaLiaSDK.getInstance().getChannelDealer().equals("douyincloud") && !TextUtils.isEmpty(DeviceUtil.getIMEI(context, 0)) ?
                DeviceUtil.getIMEI(context, 0) : "");
        // Uses the SDK's stored context rather than the context argument.
        params.put("android_id", ApplicationInformationUtils.getInstance().getAndroidId(TaldaLiaSDK.getInstance().getContext()));
        // A null or empty OAID becomes "", so this key never holds null; dev_str below follows the
        // same rule.
        params.put("oaid", TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getOaid())? "":ApplicationInformationUtils.getInstance().getOaid());
        params.put("wid", ApplicationInformationUtils.webId);

        params.put("dev_str", TextUtils.isEmpty(devStr)?"":devStr);
        params.put("sdk_ver", TaldaLiaSDK.getInstance().getChannelInfo().getString("CHANNEL_SDK_VERSION_NAME"));
        params.put("ts", SyStemDataUtils.getCurrentTime(context) + "");
        params.put("gyroscope", SensorUtils.sensorData);
        // Put unconditionally here, unlike in createDeviceIdMap, so a null or empty expand is
        // still sent.
        params.put("expand", ApplicationInformationUtils.expand);
        params.put("versionName", SyStemDataUtils.getVersionName(context));


        // Ext JSON can switch the request to os_type 2. In that case it always adds idfa, which
        // may be empty because optString returns "" for a missing key, and adds caid only when it
        // is non-empty. Any other os_type leaves the map untouched.
        if (!TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getExt())) {
            try {
                String ext = ApplicationInformationUtils.getInstance().getExt();
                TaldaLiaLog.d("HttpMap ext=" + ext);
                JSONObject jsonObject = new JSONObject(ext);
                String os_type = jsonObject.optString("os_type");
                String idfa = jsonObject.optString("idfa");
                String caid = jsonObject.optString("caid");
                if (!TextUtils.isEmpty(os_type) && os_type.equals("2")) {
                    //加载ios类型的参数
                    params.put("os_type", os_type);
                    params.put("idfa", idfa);
                    if (!TextUtils.isEmpty(caid)) {
                        params.put("caid", caid);
                    }
                }
            } catch (Exception e) {
                // Malformed ext JSON is logged and skipped. The puts run only after parsing
                // succeeds, so the map keeps the values set above.
                e.printStackTrace();
            }

        }


        // 生成签名特征
        String encrypt = URLSortEncode.encrypt(params);
        // Turns each percent-encoded asterisk back into a literal * before signing. For example, a
        // value 1*2 that the encoder wrote as 1%2A2 is signed as 1*2.
        if (encrypt.contains("%2A")) {
            encrypt = encrypt.replace("%2A","*");
        }
        // The sign is computed natively over this string before sign itself is added, so it never
        // covers its own value. Any entry added to params after this step is not covered by the
        // sign.
        String sign = NativeUtils.getSign(context,encrypt,"YOUR_SIGN_KEY");

        // ----------------------------------- 生成签名 -----------------------------------
        params.put("sign", sign);

        return params;
    }

}
