package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/** Stand-in for the MSA OAID SDK on a device that offers no OAID: InitSdk answers 1008612, no callback. */
public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230516;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        // Always this code, whatever the device; the real SDK checks support.
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    public static int InitSdk(Context context, boolean log, boolean oaid, boolean vaid, boolean aaid,
                              IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    /** Accepts a PEM certificate text. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && cert.startsWith("-----BEGIN CERTIFICATE-----");
    }

    /** No asynchronous answers here, so there is nothing to time out. */
    public static void setGlobalTimeout(long ms) {
    }
}
