package com.sy.perfermence.utils;

import android.content.Context;

import com.fendavel.tools.utils.NetAssistUtils;

/**
 * Network class of the active connection: WIFI, 5G, 4G, 3G, 2G, NONE or UNKNOWN.
 */
public class NetworkType {

    private static final String[] NAMES = {"NONE", "WIFI", "2G", "3G", "4G", "5G", "UNKNOWN"};

    public static String getNetworkType(Context context) {
        try {
            return NAMES[NetAssistUtils.getNetworkType(context)];
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
