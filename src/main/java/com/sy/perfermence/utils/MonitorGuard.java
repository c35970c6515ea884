package com.sy.perfermence.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.fendavel.tools.utils.SyStemDataUtils;
import com.sy.perfermence.PerformanceDataManager;
import com.torsatro.qcfx.common.utils.EncodeUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device and app facts for the init request, and the gate of the CPU and memory samples.
 */
public class MonitorGuard {
    private static final MonitorGuard instance = new MonitorGuard();

    public static MonitorGuard getInstance() {
        return instance;
    }

    // CPU and memory are sampled only while the app is in the foreground
    public boolean canSample(Context context) {
        return context != null && PerformanceDataManager.getInstance().isFront();
    }

    // fallback id: MD5 of ANDROID_ID and the build facts
    public String getDeviceId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return EncodeUtils.md5(androidId + Build.BRAND + Build.MODEL + Build.SERIAL);
    }

    public String getAppName(Context context) {
        return SyStemDataUtils.getInstance().getAppName(context);
    }

    public String getCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }

    public String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public String getOpenGlesVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }
}
