/*
 * Uploads a local file to a Tencent COS bucket and reports the outcome to Lua through the function
 * cosUploadImageCallback. A single lazily created instance holds the RemoteStorage client, and
 * initUpload must run before UploadFile, which otherwise returns "0". The upload result arrives
 * later through listeners: 1 with an empty string on success, 0 with an error message on failure.
 */
package com.game.core;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class TencenCos {
    private static TencenCos instance;
    /**
     * Stays null until initUpload runs, and its null state is what UploadFile checks.
     */
    private RemoteStorage remoteStorage;
    private String bucket = "sszg-image-YOUR_COS_APPID";
    private String region = "ap-shanghai";
    private String cosAppid = "YOUR_COS_APPID";

    public static TencenCos getInstance(){
        if(instance == null)
            instance = new TencenCos();
        return instance;
    }

    public String UploadFile(String cosPath, String filePath){
        if(remoteStorage != null)
        {
            // Returns whatever RemoteStorage.uploadFile returns, while the Lua callback fires
            // later from the listener.
            return remoteStorage.uploadFile(bucket, cosPath, filePath, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                    GameHelper.callLuaFunction("cosUploadImageCallback", 1, "");
                    Log.i("sygame", "上传成功");
                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // If both exceptions are present, the service message overwrites the client
                    // message; if neither is present, Lua receives an empty string.
                    String result = "";
                    if(clientException != null)
                        result = clientException.getMessage();
                    if(serviceException != null)
                        result = serviceException.getMessage();
                    GameHelper.callLuaFunction("cosUploadImageCallback", 0, result);
                    Log.i("sygame", "上传失败" + result);
                }
            }, new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                }
            });
        }
        else
            return "0";

    }

    public void initUpload(Context context, String secretID, String secretKey){
        // Only the first call builds the client, so later calls with different keys are ignored.
        if(remoteStorage == null)
            remoteStorage = new RemoteStorage(context, cosAppid, region, secretID, secretKey);
    }
}
