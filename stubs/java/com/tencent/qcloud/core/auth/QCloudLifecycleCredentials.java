package com.tencent.qcloud.core.auth;

/** Stand-in for the Tencent COS SDK: credentials that hold only within their key time. */
public interface QCloudLifecycleCredentials {
    boolean isValid();
}
