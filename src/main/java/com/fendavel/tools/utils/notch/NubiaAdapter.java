/*
 * Device adapter that reports a notch on one model only, uses the status bar height as the notch
 * height, and infers a hidden notch by comparing the real and app screen sizes.
 */
package com.fendavel.tools.utils.notch;

import android.graphics.Point;
import android.os.Build;

public class NubiaAdapter extends DeviceAdapter
{

    @Override
    public int getNotchHeigth() {
        if (!isSupportNotch()) {
            return 0;
        }
        return DeviceUtility.getStatusBarHeight();
    }

    @Override
    public boolean isHideNotch() {
        Point realScreenSize = DeviceUtility.getScreenSize();
        Point appScreenSize = DeviceUtility.getScreenShotSize();
        // Taking the larger coordinate gives the long side in either orientation, e.g. 1080x2280
        // yields 2280.
        int realScreenHeight = realScreenSize.x > realScreenSize.y ? realScreenSize.x : realScreenSize.y;
        int appScreenHeight = appScreenSize.x > appScreenSize.y ? appScreenSize.x : appScreenSize.y;
        int statusBarHeight = DeviceUtility.getStatusBarHeight();
        // The notch counts as hidden when the long sides differ by about one status bar height
        int difference = realScreenHeight - appScreenHeight;
        // With a status bar of 80, differences of 79, 80 or 81 count as hidden.
        return difference == statusBarHeight || difference == statusBarHeight + 1 || difference == statusBarHeight - 1;
    }

    @Override
    public boolean isSupportNotch() {
        if (Build.MODEL.contains("NX606J")) {
            return true;
        }
        return false;
    }
}
