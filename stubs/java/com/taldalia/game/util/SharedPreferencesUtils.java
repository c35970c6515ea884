package com.taldalia.game.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the TaldaLia host's preferences utility: one preferences file for host and library. */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "taldalia_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static void setParam(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
