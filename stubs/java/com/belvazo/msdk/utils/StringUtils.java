// Stand-in for the multi-channel core's string utility.
package com.belvazo.msdk.utils;

import android.text.TextUtils;

public class StringUtils {
    /** def for null or "", else text. */
    public static String checkEmpty(String text, String def) {
        return TextUtils.isEmpty(text) ? def : text;
    }
}
