// Stand-in for the social share SDK's log.
package com.social.sdk.common.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("SocialSdk", msg);
    }
}
