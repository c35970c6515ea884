package com.fendavel.tools.utils.util;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line. decode accepts wrapped or unwrapped text.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
