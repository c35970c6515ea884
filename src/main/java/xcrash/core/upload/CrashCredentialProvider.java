/*
 * Supplies temporary session credentials to the storage client from the record manager's parsed
 * crash file info, read afresh each time the library asks for new credentials rather than fixed
 * when the provider is built.
 */
package xcrash.core.upload;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import xcrash.model.CrashFileInfo;

public class CrashCredentialProvider extends BasicLifecycleCredentialProvider {

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials(){
        CrashFileInfo fileInfo = CrashRecordManager.getInstance().getFileInfo();
        if (fileInfo != null) {
            String tmpSecretId = fileInfo.getTmpSecretId();
            String tmpSecretKey = fileInfo.getTmpSecretKey();
            String sessionToken = fileInfo.getSessionToken();
            long startTime = fileInfo.getStartTime();
            long expiredTime = fileInfo.getExpiredTime();
            // The library takes startTime before expiredTime.
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
        // Returns null when init has not parsed usable info, or when a later init call failed to
        // parse and cleared it.
        return null;
    }

}
