package com.fendavel.tools.utils.notch;

import android.os.Build;

/**
 * A vendor's notch adapter. Create picks one by manufacturer; only Nubia has one, others get null.
 */
public abstract class DeviceAdapter
{
    /**
     * Other manufacturers get null, not a default adapter, so callers must check.
     */
    public static DeviceAdapter Create() {
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new NubiaAdapter();
        }
        return null;
    }

    /**
     * Implementations must override it by this exact spelling.
     */
    public abstract int getNotchHeigth();

    public abstract boolean isHideNotch();

    public abstract boolean isSupportNotch();
}
