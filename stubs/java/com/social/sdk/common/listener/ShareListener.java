// Stand-in for the social share SDK: the result of a share.
package com.social.sdk.common.listener;

import com.social.sdk.platform.PlatformType;

public interface ShareListener {
    void onSuccess(PlatformType type);

    void onFailure(PlatformType type, String msg);

    void onCancel(PlatformType type);
}
