package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;

/**
 * Runtime security checks.
 */
public class SecurityCheckUtil {

    private static final SecurityCheckUtil instance = new SecurityCheckUtil();

    public static SecurityCheckUtil getSingleInstance() {
        return instance;
    }

    /**
     * @return "true" while charging over USB, else "false"
     */
    public String checkIsUsbCharging(Context context) {
        // Reads the sticky broadcast only; nothing is registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Returned as the text "true" or "false". AC or wireless charging gives "false".
        return String.valueOf(battery != null
                && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB);
    }

    /**
     * Xposed calls hooked methods through its bridge, so the bridge shows in a stack trace.
     */
    public boolean isXposedExistByThrow() {
        try {
            // Thrown only to capture the current stack.
            throw new Exception("xposed check");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                // Any frame from that package, anywhere in the stack, counts.
                if (element.getClassName().startsWith("de.robv.android.xposed")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Frida: its agent mapped into this process.
     */
    public boolean checkRunningProcesses(Context context) {
        // Scans only this process's maps, not other processes.
        return FinidHook.mapsContain("frida");
    }

    public boolean checkIsDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }
}
