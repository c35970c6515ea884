package com.fendavel.tools.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;

import com.fendavel.tools.utils.notch.DeviceAdapter;

/**
 * Status bar and notch facts of a window.
 */
public class NotchTools {

    /**
     * Holds no state, so one instance serves every window.
     */
    private static final NotchTools instance = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return instance;
    }

    /**
     * @return the status bar height in px, -1 when the system has none
     */
    public int getStatusHeight(Window window) {
        Resources res = window.getContext().getResources();
        // Looks up the framework's own dimen by name. An id of 0 means it is absent.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : -1;
    }

    /**
     * Android P and later report the display cutout; before that the vendor's adapter decides.
     */
    public boolean isNotchScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Null until the decor view is attached, which reads as no notch.
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        // Null for manufacturers without an adapter, which reads as no notch.
        DeviceAdapter adapter = DeviceAdapter.Create();
        return adapter != null && adapter.isSupportNotch();
    }
}
