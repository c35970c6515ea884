package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Internal storage for the game, in MB so the value fits an int.
 */
public class ApiForCocos2d {
    private static final long MB = 1024 * 1024;
    private static final ApiForCocos2d instance = new ApiForCocos2d();

    public static ApiForCocos2d getInstance() {
        return instance;
    }

    private StatFs stat() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    public long freeSpace() {
        return stat().getAvailableBytes() / MB;
    }

    public long totalSpace() {
        return stat().getTotalBytes() / MB;
    }
}
