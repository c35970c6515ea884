// Stand-in for the multi-channel core's tracking utility: the logged-in user the core keeps.
package com.belvazo.data.track;

import android.content.Context;

import com.belvazo.msdk.api.MultiSDKUtils;

public class SqTrackUtil {
    public static String getUserid(Context context) {
        return MultiSDKUtils.store(context).getString("userid", "");
    }

    public static String getUsername(Context context) {
        return MultiSDKUtils.store(context).getString("username", "");
    }
}
