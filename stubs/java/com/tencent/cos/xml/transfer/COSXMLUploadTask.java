package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

/**
 * Stand-in for the Tencent COS SDK: one upload, run off the calling thread; its result reaches
 * the listener once, whether the listener is set before or after the upload ends.
 */
public class COSXMLUploadTask {
    private CosXmlResultListener listener;
    private CosXmlProgressListener progressListener;
    private long size;
    private CosXmlClientException error;
    private boolean done;

    COSXMLUploadTask(final CosXmlSimpleService service, final String bucket, final String key, final byte[] data, final String srcPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CosXmlClientException e = service.put(bucket, key, data, srcPath);
                CosXmlResultListener l;
                synchronized (COSXMLUploadTask.this) {
                    error = e;
                    size = data != null ? data.length : new File(srcPath).length();
                    done = true;
                    l = listener;
                }
                if (l != null) {
                    deliver(l);
                }
            }
        }).start();
    }

    public void setCosXmlResultListener(CosXmlResultListener l) {
        synchronized (this) {
            listener = l;
            if (!done) {
                return;
            }
        }
        deliver(l);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener l) {
        progressListener = l;
    }

    /**
     * Unlike COS, the request is null and progress comes once, at full size, before success.
     */
    private void deliver(CosXmlResultListener l) {
        if (error == null) {
            if (progressListener != null) {
                progressListener.onProgress(size, size);
            }
            l.onSuccess(null, new COSXMLUploadTaskResult());
        } else {
            l.onFail(null, error, null);
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
