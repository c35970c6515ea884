package com.sy.perfermence.utils;

import android.content.Context;

import com.fendavel.tools.utils.util.EmulatorUtils;

/**
 * Emulator check: simulatorInfo names the emulator, null on a real device.
 */
public class DeviceInfo {
    public static String simulatorInfo;

    public static void init(Context context) {
        String info = EmulatorUtils.isEmulator(context) ? EmulatorUtils.getSimulatorName(context) : null;
        synchronized (DeviceInfo.class) {
            simulatorInfo = info;
        }
    }
}
