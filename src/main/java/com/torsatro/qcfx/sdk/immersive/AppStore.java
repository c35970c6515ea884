package com.torsatro.qcfx.sdk.immersive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values (TOKEN, USER_ID, USER_NAME, IS_AGREED_PRIVACY, IS_AGREED_SERVICES).
 */
public class AppStore {
    /**
     * Null until init(context) runs; any get or put before that throws a NullPointerException.
     */
    public static AppStore store;

    private final SharedPreferences prefs;

    private AppStore(Context context) {
        prefs = context.getSharedPreferences("qcfx_store", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        store = new AppStore(context);
    }

    //null when absent
    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but the new value can be read from these
        // preferences at once.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
