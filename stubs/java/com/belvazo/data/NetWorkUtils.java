// Stand-in for the multi-channel core's network utility (the app's own helpers do the work).
package com.belvazo.data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.fendavel.tools.utils.util.DeviceUtil;
import com.sy.perfermence.utils.NetworkType;

public class NetWorkUtils {
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
    }

    public static String getNetworkType(Context context) {
        return NetworkType.getNetworkType(context);
    }

    public static String getCarrier(Context context) {
        return DeviceUtil.getOperators(context);
    }
}
