// Stand-in for the social share SDK: the share targets.
package com.social.sdk.platform;

public enum PlatformType {
    WECHAT, WECHAT_CIRCLE
}
