/*
 * Singleton wrapper over the private SharedPreferences file "QCFX", with typed save, read and
 * remove helpers. init must be called with a Context before getInstance. Under double-checked
 * locking, init creates the instance, the preferences and one shared Editor. Every write goes
 * through that single Editor and commits synchronously. Reads return fixed defaults for absent
 * keys: null, false or 0.
 */
package com.tellanex.main;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final String SP_NAME = "QCFX";

    private static SpUtil sp;

    private static SharedPreferences shared;
    /**
     * One Editor is reused by every write, and each write commits straight away so no change waits
     * for a later call.
     */
    private static SharedPreferences.Editor editor;

    private SpUtil() {
    }

    /**
     * Only the first call's context is used; later calls do nothing, even with a different
     * context.
     */
    public static void init(Context context) {
        if (sp == null) {
            synchronized (SpUtil.class) {
                if (sp == null) {
                    sp = new SpUtil();
                    shared = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    editor = shared.edit();
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static SpUtil getInstance() {
        return sp;
    }

    /**
     * 存入SP
     *
     * @param key
     * @param value
     */
    public void saveString(String key, String value) {
        // commit() blocks until the data is written, and its boolean success result is discarded
        // here.
        editor.putString(key, value).commit();
    }

    /**
     * 从SP删除
     *
     * @param key
     */
    public void removeString(String key) {
        editor.remove(key).commit();
    }

    /**
     * 获取SP指定名称的String值
     *
     * @param key 返回的key值
     * @return
     */
    public String getString(String key) {
        return shared.getString(key, null);
    }

    /**
     * boolean 类型操作
     * @param key
     * @param value
     */
    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    /**
     * boolean 类型操作
     * @param key
     * @return
     */
    public boolean getBoolean(String key) {
        // The false default makes an absent key read as not set, which is how the agreement flag
        // reads before first consent.
        return shared.getBoolean(key, false);
    }

    /**
     * boolean 类型操作
     * @param key
     * @return
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return shared.getBoolean(key, defaultValue);
    }

    /**
     * Long 类型操作
     * @param key
     * @param value
     */
    public void saveLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLong(String key) {
        // Returns 0 both for a stored 0 and for a missing key, so the two cannot be told apart.
        return shared.getLong(key, 0);
    }

    /**
     * int类型操作
     * @param key
     * @param value
     */
    public void saveInt(String key, int value) {
        editor.putInt(key, value).commit();
    }
    public int getInt(String key) {
        return shared.getInt(key, 0);
    }

    /**
     * 清空String类型数据
     *
     * @param key 清除的key值
     */
    public void clearString(String key) {
        // Putting a null String through the Editor is treated by SharedPreferences as removing the
        // key, so this behaves like removeString.
        editor.putString(key, null).commit();
    }
}
