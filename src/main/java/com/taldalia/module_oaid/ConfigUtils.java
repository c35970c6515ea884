package com.taldalia.module_oaid;

import android.content.Context;

import com.taldalia.game.util.SharedPreferencesUtils;

public class ConfigUtils {

    /** Preferences key of the cached OAID certificate. */
    static final String CERT_KEY = "oaid_cert";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return the certificate AsyncTaskUtils cached, "" when there is none
     */
    public static String getCacheCertificate(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, CERT_KEY, "");
    }
}
