package com.sy.perfermence.utils;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check: simulatorInfo names the emulator, null on a real device.
 */
public class DeviceInfo {
    public static String simulatorInfo;

    public static void init(Context context) {
        String info = null;
        String[] facts = {Build.FINGERPRINT, Build.MODEL, Build.HARDWARE, Build.PRODUCT};
        for (String fact : facts) {
            String f = fact == null ? "" : fact.toLowerCase();
            if (f.startsWith("generic") || f.contains("emulator") || f.contains("goldfish")
                    || f.contains("ranchu") || f.contains("sdk_gphone") || f.contains("vbox")) {
                info = fact;
                break;
            }
        }
        synchronized (DeviceInfo.class) {
            simulatorInfo = info;
        }
    }
}
