package com.tencent.qcloud.core.auth;

/** Stand-in for the Tencent COS SDK: what a service asks for credentials. */
public interface QCloudCredentialProvider {
    QCloudLifecycleCredentials getCredentials();
}
