package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

/** Stand-in for the Tencent COS SDK: starts uploads of bytes or of a local file. */
public class TransferManager {
    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String key, byte[] data) {
        return new COSXMLUploadTask(service, bucket, key, data, null);
    }

    /**
     * uploadId ignored; COS resumes that upload.
     */
    public COSXMLUploadTask upload(String bucket, String key, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, bucket, key, null, srcPath);
    }
}
