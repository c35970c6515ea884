package com.fendavel.tools.utils.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fendavel.tools.utils.InterrogationUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoUtils {
    private static  List<AppInfo> appInfos = new ArrayList<>();
    public static String packageInfos = "";

    /**
     *  wechat,oneself,qq,zhifubao,taobao,application
     * @param packageType
     * @return
     */
    public static String getAppInstallTime(Context context, String packageType){
        // Reads only the cache filled by getPackages; until that has run, or after an OPPO-channel
        // run that left it empty, every type returns "". An unknown packageType also returns "".
        if(appInfos!=null&&appInfos.size()>0){
            for(int i=0;i<appInfos.size();i++){
                if("wechat".equals(packageType)){
                    if("com.tencent.mm".equals(appInfos.get(i).package_name)){
                        return String.valueOf(appInfos.get(i).firstInstallTime);
                    }
                }else if("qq".equals(packageType)){
                    if("com.tencent.mobileqq".equals(appInfos.get(i).package_name)){
                        return String.valueOf(appInfos.get(i).firstInstallTime);
                    }
                }else if("zhifubao".equals(packageType)){
                    if("com.eg.android.AlipayGphone".equals(appInfos.get(i).package_name)){
                        return String.valueOf(appInfos.get(i).firstInstallTime);
                    }
                }else if("taobao".equals(packageType)){
                    if("com.taobao.taobao".equals(appInfos.get(i).package_name)){
                        return String.valueOf(appInfos.get(i).firstInstallTime);
                    }
                }else if("application".equals(packageType)){//查询是否存在商店
                    if(!TextUtils.isEmpty(getBrandToPackage())){
                        if(getBrandToPackage().equals(appInfos.get(i).package_name)){
                            return String.valueOf(appInfos.get(i).firstInstallTime);
                        }
                    }
                }else if("oneself".equals(packageType)){
                    // Matches this app's own package, which is listed only if it is not flagged as
                    // a system app.
                    if(context.getPackageName().equals(appInfos.get(i).package_name)){
                        return String.valueOf(appInfos.get(i).firstInstallTime);
                    }
                }

            }
        }
        return "";
    }

    /**
     * Returns true if any camera reports the given facing value; below API 9 it always returns
     * false.
     */
    private static  boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static  int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取基带版本
     * @return
     */
    public static String getBaseband_Ver(){
        String baseband = "";
        try {
            // SystemProperties is reached by reflection; any failure is swallowed and returns "".
            Class cl = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            // "no message" is returned when the baseband property is unset.
            Object result = m.invoke(null, new Object[]{"gsm.version.baseband", "no message"});
            baseband =(String)result;
        } catch (Exception e) {
        }
        return baseband;
    }



    /**
     * 获取手机出厂信息
     */
    public static String getBuildManager(){
        /*基本信息，可见即可得*/
        StringBuilder sb = new StringBuilder();
        sb.append("基本信息：");
        sb.append(Build.USER);
        sb.append(","+"\n"+Build.BOARD);
        sb.append(","+"\n"+Build.DEVICE);
        sb.append(","+"\n"+Build.MODEL);
        sb.append(","+"\n"+Build.HARDWARE);
        sb.append(","+"\n"+Build.PRODUCT);
        sb.append(","+"\n"+Build.MANUFACTURER);
        sb.append(","+"\n"+Build.BRAND);
        sb.append(","+"\n"+Build.FINGERPRINT);
        sb.append(","+"\n基板名称"+Build.BOARD);
        sb.append(","+"\n程序版本号"+Build.BOOTLOADER);
        // The result is discarded; the returned text holds only Build fields.
        getBaseband_Ver();
        return  sb.toString();
    }


    /**
     * 获取手机电话信息
     * @param context
     * @return
     */
    public static String getTelManager(Context context){
        // Every call is wrapped in one try, so the first exception, such as a missing permission,
        // stops the report there. Whatever was appended before it is still returned.
        String strTemp = "";
        try {
            /*基本信息，可见即可得*/
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strTemp += "获取手机设备编号：" + tm.getDeviceSoftwareVersion();//获取设备编号
            // getImei exists only from API 26 and getDataNetworkType from API 24, so these calls
            // are guarded by version checks.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                strTemp += "\n获取手机imei:" + tm.getImei();
            }
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                strTemp += "\n获取网络类型:" + tm.getDataNetworkType();
            }
            strTemp += "\n获取手机imsi:" + tm.getSubscriberId();
            strTemp += "\n获取手机sim卡提供商的国家代码:" + tm.getSimCountryIso();
            strTemp += "\n获取手机sim卡序列号:" + tm.getSimSerialNumber();
            strTemp += "\n获取手机运营商代号:" + tm.getNetworkOperatorName();
            strTemp += "\n获取设备当前位置:" + tm.getAllCellInfo();
            strTemp += "\n获取手机类型:" + tm.getPhoneType();
            strTemp += "\n获取手机号码:" + tm.getLine1Number();
            strTemp += "\n获取国际长途区号:" + tm.getNetworkCountryIso();
            strTemp += "\n获取数据链接状态:" + tm.getDataState();
            strTemp += "\n程序版本号: " + Build.BOOTLOADER;
            strTemp += "\n基板名称："+Build.BOARD;

        }catch (Exception e) {
        }
        return strTemp;
    }

    /**
     * 手机电池信息检测 特点：基本可见，但不容易见
     */
    public static void monitorBatteryState(Context myContext) {
        // The text the receiver builds is discarded. It unregisters itself after the first
        // (sticky) battery broadcast, so calls do not pile up receivers or hold myContext.
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                int health = intent.getIntExtra("health", -1);
                int batteryLevel = -1;
                // Missing extras stay -1. Example: level 45 with scale 100 gives 45, and level 3
                // with scale 4 gives 75.
                if (level >= 0 && scale > 0) {
                    batteryLevel = (level * 100) / scale;
                }

                sb.append("电池电量: ");
                sb.append(batteryLevel + "%" + "\n");

                String healthString = "";
                switch(health){
                    case BatteryManager.BATTERY_HEALTH_GOOD:    healthString="GOOD"; break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:    healthString="OVERHEAT"; break;
                    case BatteryManager.BATTERY_HEALTH_COLD:        healthString="COLD"; break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:        healthString="DEAD"; break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:    healthString="OVER VOLTAGE"; break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE :    healthString="UNSPECIFIED FAILURE"; break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:        healthString="UNKNOWN"; break;
                }
                sb.append("健康度:"+healthString+"\n");
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        sb.append("[正在充电]");
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        sb.append("[放电中]");
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        sb.append("[已经充满]");
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        sb.append("[未充电]");
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        sb.append("[没有安装电池]");
                        break;
                    default:
                        // Reached only for status values outside the known constants. A missing
                        // level of -1 also counts as low.
                        if(batteryLevel<=10) {//电量过低
                            sb.append("[电量过低，请充电]");
                        }else if(batteryLevel>10&&batteryLevel<=100){
                            sb.append("[未连接充电器]");
                        }
                        break;
                }
                myContext.unregisterReceiver(this);
            }
        };

        IntentFilter filter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        myContext.registerReceiver(batteryReceiver, filter);

    }

    /**
     * Uses the one-argument SystemProperties.get through a static invoke. It returns null on any
     * Throwable or when the result is null.
     */
    public static String getPropertyVal(String key){
        String value = null;
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method m = cl.getMethod("get",
                    new Class[] { String.class });
            Object result = m.invoke(null, key);
            if (result != null) {
                value = (String) result;
            }
            return value;

        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * The diskstats text is read and lowercased, but the result is never stored or returned.
     */
    public static void readPro(){
        try {
            String[] data = {"/system/bin/cat", "/proc/diskstats"};
            ProcessBuilder processBuilder = new ProcessBuilder(data);
            Process process = processBuilder.start();
            StringBuffer ret = new StringBuffer();
            BufferedReader inBr = new BufferedReader(new InputStreamReader(process.getInputStream(),"utf-8"));
            String inStr;
            while ((inStr = inBr.readLine()) != null) {
                ret.append(inStr);
            }

            // The reader is closed and the process released only when the read completes.
            inBr.close();
            process.destroy();

            ret.toString().toLowerCase();

        }catch (Exception e){
        }
    }

    /**
     * 获取WIFI的详细信息
     */
    public static void getDetailsWifiInfo(Context context) {

        StringBuffer sb = new StringBuffer();
        WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
        WifiInfo wifiinfo = wifimanage.getConnectionInfo();
        sb.append("\n--BSSID : " + wifiinfo.getBSSID());
        sb.append("\n--SSID : " + wifiinfo.getSSID());
        int ip = wifiinfo.getIpAddress();
        // getIpAddress holds the address in little-endian order, so the low byte is the first
        // octet. Example: 0x0100A8C0 gives 192.168.0.1.
        String ipAddress = ((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF));
        sb.append("\n--nIpAddress : " + ipAddress);
        sb.append("\n--MacAddress : " + wifiinfo.getMacAddress());
        sb.append("\n--NetworkId : " + wifiinfo.getNetworkId());
        sb.append("\n--LinkSpeed : " + wifiinfo.getLinkSpeed() + "Mbps");
        sb.append("\n--Rssi : " + wifiinfo.getRssi());
        // The built text is never returned or stored.
        sb.append("\n--SupplicantState : " + wifiinfo.getSupplicantState() + wifiinfo);
        sb.append("\n\n\n\n");
    }

    public static List<AppInfo> getPackages(Context context) {
         // This replaces the shared cache that getAppInstallTime reads. On the OPPO channel it is
         // left empty.
         appInfos = new ArrayList<>();
        if(InterrogationUtils.isOppoChannel()){
            return appInfos;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        // The whole list's toString is kept for isAppExist substring checks. It is overwritten on
        // every non-OPPO call.
        PackageInfoUtils.packageInfos = packageInfos.toString();
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);

            // Only apps without FLAG_SYSTEM are kept, and the brand's store, which is usually a
            // preinstalled system app, for the "application" check.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || packageInfo.packageName.equals(getBrandToPackage())) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                AppInfo ai = new AppInfo();
                ai.label = applicationInfo.loadLabel(pm).toString();
                ai.package_name = applicationInfo.packageName;
                ai.firstInstallTime= packageInfo.firstInstallTime;
                ai.lastUpdateTime=packageInfo.lastUpdateTime;
                appInfos.add(ai);

            }
        }

        return appInfos;
    }

    /**
     * Does the same filtering as getPackages but returns a fresh list. It touches neither cache
     * and swallows every exception.
     */
    public static List<AppInfo> getPackagesInfo(Context context) {
        List<AppInfo> appInfos = new ArrayList<>();
        if(InterrogationUtils.isOppoChannel()){
            return appInfos;
        }
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    AppInfo ai = new AppInfo();
                    ai.label = applicationInfo.loadLabel(pm).toString();
                    ai.package_name = applicationInfo.packageName;
                    ai.firstInstallTime= packageInfo.firstInstallTime;
                    ai.lastUpdateTime=packageInfo.lastUpdateTime;
                    appInfos.add(ai);

                }
            }

        }catch (Exception e){

        }
        return appInfos;
    }
    /**
     * 判断应用是否安装
     */
    public static boolean isAppExist(String pkgName) {
        try {
            if (!TextUtils.isEmpty(packageInfos)){
                // A substring test on the toString of the PackageInfo list, where each entry ends
                // in " <packageName>}", so the name is matched whole.
                if (packageInfos.contains(" " + pkgName + "}")) {
                    return true;
                }
            }
        }catch (Exception e){

        }
        return false;
    }

    private static String getBrandToPackage(){
        String packageName="";
        // Brands are compared without case; "YuLong" and "LENOVO" match any casing.
        String brand=DeviceUtil.getDeviceBrand();
        if("huawei".equalsIgnoreCase(brand)){
            packageName="com.huawei.appmarket";
        }else if("Meizu".equalsIgnoreCase(brand)){
            packageName="com.meizu.mstore";
        }else if("Xiaomi".equalsIgnoreCase(brand)){
            packageName="com.xiaomi.market";
        }else if("OPPO".equalsIgnoreCase(brand)){
            packageName="com.oppo.market";
        }else if("vivo".equalsIgnoreCase(brand)){
            packageName="com.bbk.appstore";
        }else if("samsung".equalsIgnoreCase(brand)){
            packageName="com.sec.android.app.samsungapps";
        }else if("ZTE".equalsIgnoreCase(brand)){
            packageName="zte.com.market";
        }else if("YuLong".equalsIgnoreCase(brand)){
            packageName="com.yulong.android.coolmart";
        }else if("LENOVO".equalsIgnoreCase(brand)){
            packageName="com.lenovo.leos.appstore";
        }
        return packageName;
    }

}
