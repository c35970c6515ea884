/*
 * Supplies temporary credentials to the cloud storage SDK by reading the session that CosUploader
 * holds; fetchNewCredentials is the lifecycle provider hook for fresh credentials, so initSession
 * must have stored a session first.
 */
package app.cloud;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import credential.SessionInfo;

public final class CloudCredentialProvider extends BasicLifecycleCredentialProvider {
    @Override
    public final QCloudLifecycleCredentials fetchNewCredentials() {
        SessionInfo session = CosUploader.getInstance().getSession();
        if (session != null) {
            String tmpSecretId = session.getTmpSecretId();
            String tmpSecretKey = session.getTmpSecretKey();
            String sessionToken = session.getSessionToken();
            long expiredTime = session.getExpiredTime();
            long startTime = session.getStartTime();
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
        // Null when no session has been parsed, for example before initSession or after it got a
        // bad payload.
        return null;
    }
}
