package com.game.core;

public class NotchUtil {

    /** Total internal storage in MB. */
    public static String getTotalInternalMemorySize() {
        return String.valueOf(ApiForCocos2d.getInstance().totalSpace());
    }
}
