package com.taldalia.game.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the TaldaLia host's utility: reads int meta-data of the application. */
public class Util {
    public static int getIntDataFromXML(Context context, String name) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(name);
        } catch (Exception e) {
            return 0;
        }
    }
}
