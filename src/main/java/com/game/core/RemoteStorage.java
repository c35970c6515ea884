package com.game.core;

import android.content.Context;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

/**
 * COS storage of one region, signed with permanent keys.
 */
public class RemoteStorage {
    private final TransferManager transferManager;

    public RemoteStorage(Context context, String cosAppid, String region, String secretId, String secretKey) {
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder().setRegion(region).isHttps(true).builder();
        CosXmlSimpleService service = new CosXmlSimpleService(context, config,
                new ShortTimeCredentialProvider(secretId, secretKey, 300));
        transferManager = new TransferManager(service, new TransferConfig.Builder().build());
    }

    /** Starts the upload of the local file srcPath to bucket/cosPath; "1": started. */
    public String uploadFile(String bucket, String cosPath, String srcPath,
                             CosXmlResultListener resultListener, CosXmlProgressListener progressListener) {
        COSXMLUploadTask task = transferManager.upload(bucket, cosPath, srcPath, null);
        task.setCosXmlProgressListener(progressListener);
        task.setCosXmlResultListener(resultListener);
        return "1";
    }
}
