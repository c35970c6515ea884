package com.fendavel.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.taldalia.game.util.SharedPreferencesUtils;

import java.util.Objects;

/**
 * App-level identity data (android id, package, app name, version, the server's device string);
 * the device's own facts are in util.DeviceUtil.
 */
public class SyStemDataUtils {

    private static final SyStemDataUtils instance = new SyStemDataUtils();

    public static SyStemDataUtils getInstance() {
        return instance;
    }

    public String getAndroidID(Context context) {
        // Never null: a missing id becomes "".
        return Objects.toString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The device string the server gave, stored as "dev_str" by AsynchronousOperationUtils.
     */
    public String getDevStr(Context context) {
        // "" until AsynchronousOperationUtils.getDevStr has stored a reply. The cast holds only
        // while strings alone are stored under this key.
        return (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
    }

    /**
     * The "ts" of signed requests, in seconds.
     */
    public static long getCurrentTime(Context context) {
        // Integer division truncates: 12345678 ms gives 12345 s.
        return System.currentTimeMillis() / 1000;
    }

    public static String getVersionName(Context context) {
        try {
            // Can be null when the manifest sets no versionName. "" covers only a failed package
            // lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
