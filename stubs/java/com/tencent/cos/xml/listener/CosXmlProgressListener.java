package com.tencent.cos.xml.listener;

/** Stand-in for the Tencent COS SDK: upload progress in bytes. */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
