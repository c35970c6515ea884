package xcrash.model;

import credential.SessionInfo;

/**
 * The crash side's COS upload session; its directory is the session id.
 */
public class CrashFileInfo extends SessionInfo {

    public CrashFileInfo(String bucket, String region, long startTime, long expiredTime, String sessionToken,
                         String tmpSecretId, String tmpSecretKey, String sessionId) {
        // The session id is stored as the directory, so getDirectory and getSessionId return the
        // same value.
        super(bucket, region, startTime, expiredTime, sessionToken, tmpSecretId, tmpSecretKey, sessionId);
    }

    public String getSessionId() {
        return getDirectory();
    }
}
