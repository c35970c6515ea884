// Stand-in for the multi-channel core's device utility.
package com.belvazo.data;

import java.util.Locale;

public class DeviceUtils {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
