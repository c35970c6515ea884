package app.cloud;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import credential.SessionInfo;

/**
 * Supplies COS credentials built from whatever session CosUploader holds when the SDK asks for
 * them.
 */
public final class CloudCredentialProvider extends BasicLifecycleCredentialProvider {
    @Override
    public final QCloudLifecycleCredentials fetchNewCredentials() {
        SessionInfo session = CosUploader.getInstance().getSession();
        if (session != null) {
            String mTmpSecretId = session.getTmpSecretId();
            String mTmpSecretKey = session.getTmpSecretKey();
            String mSessionToken = session.getSessionToken();
            long mExpiredTime = session.getExpiredTime();
            long mStartTime = session.getStartTime();
            // The argument order differs from the getter order: start time comes before expiry.
            return new SessionQCloudCredentials(mTmpSecretId, mTmpSecretKey, mSessionToken, mStartTime, mExpiredTime);
        }
        return null;
    }
}
