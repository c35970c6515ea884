package com.fendavel.tools.utils.notch;

import android.graphics.Point;
import android.view.Display;

import com.fendavel.tools.utils.NotchTools;

/**
 * Screen facts of AdapterManager's activity.
 */
public class DeviceUtility
{
    public static int getStatusBarHeight() {
        // AdapterManager must already hold an activity. Returns -1 when there is no status bar
        // dimen.
        return NotchTools.getFullScreenTools().getStatusHeight(AdapterManager.getActivity().getWindow());
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getScreenSize() {
        Point size = new Point();
        // getRealSize includes the system bars. getSize below leaves out what the app cannot draw
        // in.
        display().getRealSize(size);
        return size;
    }

    /**
     * The part of the display apps draw in.
     */
    public static Point getScreenShotSize() {
        Point size = new Point();
        display().getSize(size);
        return size;
    }

    private static Display display() {
        return AdapterManager.getActivity().getWindowManager().getDefaultDisplay();
    }
}
