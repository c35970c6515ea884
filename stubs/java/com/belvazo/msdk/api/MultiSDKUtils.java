// Stand-in for the multi-channel core's MultiSDKUtils: the role, server and device values it keeps.
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class MultiSDKUtils {

    /** The core's store: the last role report (its map's keys) and the logged-in user. */
    public static SharedPreferences store(Context context) {
        return context.getSharedPreferences("belvazo_core", Context.MODE_PRIVATE);
    }

    public static String getRoleid(Context context) {
        return store(context).getString("roleId", "");
    }

    public static String getRolename(Context context) {
        return store(context).getString("roleName", "");
    }

    public static String getServerid(Context context) {
        return store(context).getString("serverId", "");
    }

    public static String getServerName(Context context) {
        return store(context).getString("serverName", "");
    }

    public static String getDevID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
