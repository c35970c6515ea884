package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Tencent COS SDK service: objects are stored as files
 * <root>/<bucket>/<key>, root from the system property cos.standin.root.
 */
public class CosXmlSimpleService {
    private final QCloudCredentialProvider credentialProvider;

    /**
     * Context and config are ignored; COS takes its region and https setting from the config.
     */
    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    /** Stores data (or the file srcPath); returns null on success, else the error. */
    public CosXmlClientException put(String bucket, String key, byte[] data, String srcPath) {
        try {
            QCloudLifecycleCredentials credentials = credentialProvider.getCredentials();
            if (credentials == null || !credentials.isValid()) {
                return new CosXmlClientException("no valid credentials");
            }
            String root = System.getProperty("cos.standin.root", System.getProperty("java.io.tmpdir") + "/cos-standin");
            File target = new File(new File(root, bucket), key);
            target.getParentFile().mkdirs();
            if (data != null) {
                Files.write(target.toPath(), data);
            } else {
                Files.copy(Paths.get(srcPath), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return null;
        } catch (Exception e) {
            return new CosXmlClientException(e.toString());
        }
    }
}
