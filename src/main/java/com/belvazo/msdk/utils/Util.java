/*
 * Hashes a string with MD5 and returns lowercase hex text, two characters per digest byte, so a
 * result is 32 characters long.
 */
package com.belvazo.msdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    public static String md5(String text){
        // Null or empty input returns an empty string without hashing.
        if(TextUtils.isEmpty(text))
            return "";
        StringBuilder MD5 = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] encryption = messageDigest.digest(text.getBytes());
            for (byte bytes : encryption) {
                // Masking turns the signed byte into 0 to 255; for example byte -1 gives "ff", and
                // byte 10 gives "a", which the next branch pads to "0a".
                String s = Integer.toHexString(0xff & bytes);
                if (s.length() == 1) {
                    MD5.append("0").append(s);
                } else {
                    MD5.append(s);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // MD5 is unavailable before anything is appended, so the result is then an empty
            // string.
            e.printStackTrace();
        }
        return MD5.toString();
    }
}
