package com.tencent.qcloud.core.auth;

/** Stand-in for the Tencent COS SDK: temporary keys valid from startTime to expiredTime (epoch seconds). */
public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final long startTime;
    private final long expiredTime;

    /**
     * Keys dropped here; COS signs with them.
     */
    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        if (startTime >= expiredTime) {
            throw new IllegalArgumentException("beginTime must be less than expiredTime");
        }
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return now >= startTime && now < expiredTime;
    }
}
