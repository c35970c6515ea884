/*
 * Static helpers for notch handling. getActivity resolves the current Activity, getAdapter returns
 * whatever DeviceAdapter.Create yields, and isAndroidP tests for API level 28 or later.
 */
package com.fendavel.tools.utils.notch;

import android.app.Activity;
import android.os.Build;

import com.taldalia.sdk.TaldaLiaSDK;
import com.fendavel.tools.ApplicationInformationUtils;

public class AdapterManager
{
    public static Activity getActivity() {
        Activity activity;
        // The SDK context is preferred. When it is null, the ApplicationInformationUtils context
        // is cast to Activity. If that throws, the SDK context is read again, so callers can get
        // null.
        if (TaldaLiaSDK.getInstance().getContext() == null) {
            try {
                activity = (Activity) ApplicationInformationUtils.getInstance().getContext();
            }catch (Exception e) {
                activity = TaldaLiaSDK.getInstance().getContext();
            }
        }else {
            activity = TaldaLiaSDK.getInstance().getContext();
        }

        return activity;
    }

    public static DeviceAdapter getAdapter() {
        return DeviceAdapter.Create();
    }

    public static boolean isAndroidP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
