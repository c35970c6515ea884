package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class AppSigning {

    /**
     * @return MD5 hex of the app's signing certificate, "" when there is none
     */
    public static String getMD5(Context context) {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
