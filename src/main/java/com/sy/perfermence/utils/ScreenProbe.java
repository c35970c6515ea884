package com.sy.perfermence.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Real display size as "width*height".
 */
public class ScreenProbe {
    public static ScreenProbe instance;

    @SuppressWarnings("deprecation")
    public String getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
