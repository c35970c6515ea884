package credential;

/**
 * The COS upload session of the init answer; the directory is the session id.
 */
public class SessionInfo {
    /**
     * Every field is final, so a renewed session needs a new object.
     */
    private final String bucket;
    private final String region;
    /**
     * Stored as given; nothing checks that startTime comes before expiredTime.
     */
    private final long startTime;
    private final long expiredTime;
    private final String sessionToken;
    /**
     * tmpSecretId, tmpSecretKey and sessionToken go together; none is checked, and nulls are kept
     * as given.
     */
    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String directory;

    public SessionInfo(String bucket, String region, long startTime, long expiredTime, String sessionToken,
                       String tmpSecretId, String tmpSecretKey, String directory) {
        this.bucket = bucket;
        this.region = region;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
        this.sessionToken = sessionToken;
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.directory = directory;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getDirectory() {
        return directory;
    }
}
