/*
 * Receives the outcome of screenshot uploads started by CosUploader; failures are printed to the
 * error stream, while a success is cast to the upload task result and otherwise ignored.
 */
package app.cloud;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;

public final class UploadResultListener implements CosXmlResultListener {
    @Override
    public final void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
        // The client-side exception is printed when present, otherwise the service-side one.
        if (exception != null) {
            exception.printStackTrace();
        } else {
            serviceException.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(CosXmlRequest request, CosXmlResult result) {
        final COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
    }
}
