package com.fendavel.tools.utils.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Build, telephony and hardware facts of the device.
 */
public class DeviceUtil {

    public static String getDeviceSerial() {
        try {
            // Reading the serial can throw without permission, and any failure gives "".
            return Objects.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBluetoothAddress() {
        try {
            // With no Bluetooth the adapter is null; the exception is caught and gives "".
            return Objects.toString(BluetoothAdapter.getDefaultAdapter().getAddress(), "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param slot SIM slot, 0 or 1
     */
    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Missing permission or any other failure gives "".
            return Objects.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot), "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the SIM's carrier name
     */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : Objects.toString(tm.getSimOperatorName(), "");
    }

    public static int getNumCores() {
        // Counts the cores available to the VM now, which can be fewer than installed.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuName() {
        String hardware = readLine("/proc/cpuinfo", "Hardware");
        // Falls back to Build.HARDWARE when cpuinfo has no Hardware line or cannot be read.
        return hardware.isEmpty() ? Build.HARDWARE : hardware;
    }

    /**
     * @return cpu0's current frequency in kHz
     */
    public static String getCurCpuFreq() {
        // Raw file text, not parsed; "" when the file is unreadable.
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "");
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the real display size as "width*height"
     */
    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        // Real metrics include the system bars, so the result is the full panel, for example
        // "1080*2400".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * @return RAM in bytes, null when unknown
     */
    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Total RAM as the kernel reports it, as decimal text.
        return info.totalMem + "";
    }

    /**
     * @return seconds since boot
     */
    public static String getTimes() {
        // Counts deep sleep too: 90061000 ms gives "90061".
        return SystemClock.elapsedRealtime() / 1000 + "";
    }

    public static String getCurrenArea(Context context) {
        // The locale's country code, for example "CN", or "" when the locale has none.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * @return {total, available} bytes of the internal storage
     */
    public static String[] getSDCardMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Decimal byte counts of the data partition.
        return new String[]{stat.getTotalBytes() + "", stat.getAvailableBytes() + ""};
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Gives "" on failure. Newer Android versions may return a fixed placeholder instead
            // of the real address.
            return Objects.toString(wm.getConnectionInfo().getMacAddress(), "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The value after ':' of the first line starting with prefix, "" when there is none.
     */
    private static String readLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(prefix)) {
                    // An empty prefix matches the first line and returns it whole. Otherwise it
                    // returns the text after the first ':', or the whole line when there is none.
                    return prefix.isEmpty() ? line.trim() : line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // unreadable: ""
        }
        return "";
    }
}
