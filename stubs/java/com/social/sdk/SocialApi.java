// Stand-in for the social share SDK: no share app is installed here.
package com.social.sdk;

import android.app.Activity;

import com.social.sdk.common.listener.ShareListener;
import com.social.sdk.platform.PlatformType;
import com.social.sdk.share.media.ShareImageMedia;

public class SocialApi {
    private static final SocialApi instance = new SocialApi();

    public static SocialApi getInstance() {
        return instance;
    }

    public boolean isInstall(PlatformType type) {
        return false;
    }

    public void share(Activity activity, PlatformType type, ShareImageMedia media, ShareListener listener) {
        listener.onFailure(type, "未安装");
    }
}
