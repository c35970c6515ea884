package com.fendavel.tools.utils.util;

import android.content.Context;

import com.torsatro.qcfx.common.utils.EncodeUtils;

public class AppSigning {

    /**
     * @return MD5 hex of the app's signing certificate, "" when there is none
     */
    public static String getMD5(Context context) {
        // Passes straight through, so the result's format is whatever EncodeUtils gives.
        return EncodeUtils.getMD5Sing(context);
    }
}
