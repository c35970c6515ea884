package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CheckSystemRoot {

    /**
     * A test-keys build or an su binary on the usual paths.
     */
    public static boolean checkRoot(Context context) {
        // One marker is enough, and the first hit returns true.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // "su" is appended to each entry, so every directory must end with "/".
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/data/local/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
