package com.sy.perfermence.utils;

import android.content.Context;

import com.fendavel.tools.utils.util.DeviceUtil;

/**
 * Real display size as "width*height".
 */
public class ScreenProbe {
    public static ScreenProbe instance;

    public String getScreenResolution(Context context) {
        return DeviceUtil.getDisplayMetrics(context);
    }
}
