package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device state for the device string request.
 */
public class DevStrUtil {

    /**
     * @return battery level 0-100
     */
    public static int batteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Returns -1 when there is no battery service, which is outside 0-100.
        return bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * @return the country of the device's locale, in its own language
     */
    public static String getAddress(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the locale's country named in its own language, for example "Deutschland" for
        // de_DE. It is not a measured location.
        return locale.getDisplayCountry(locale);
    }

    /**
     * @return the boot time, "yyyy-MM-dd HH:mm:ss"
     */
    public static String getSystemStartupTime() {
        // Wall clock minus uptime, so changing the clock moves the result. Formatted in the
        // default time zone.
        long boot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(boot));
    }

    /**
     * @return the enabled input methods' packages, comma separated
     */
    public static String getInputList(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        StringBuilder sb = new StringBuilder();
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // A comma goes before every entry but the first: "a,b,c".
            sb.append(sb.length() > 0 ? "," : "").append(info.getPackageName());
        }
        return sb.toString();
    }

    public static int getSystemBrightness(Context context) {
        // Returns -1 when unset. The scale depends on the device, see getMaxBrightness.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public static int getMaxBrightness(Context context) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        // Falls back to 255 when the framework resource is absent.
        return id > 0 ? res.getInteger(id) : 255;
    }

    /**
     * @return the connected Wi-Fi's SSID without quotes
     */
    public static String getConnectWifiSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Surrounding quotes are stripped: "\"home\"" gives home. Any failure, a missing
            // service included, gives "".
            return wm.getConnectionInfo().getSSID().replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }
}
