/*
 * Holds one shared client that uploads crash artifacts to object storage. init parses a JSON
 * message into bucket, region, session and temporary-credential fields, then builds the client
 * with a provider that reads those fields back through getFileInfo. init must run first, because
 * both upload methods return silently while the client is null. uploadBitmap halves a screenshot,
 * JPEG-encodes it and sends the bytes, while uploadFile sends a local file by path. Both run
 * asynchronously, and their listeners clear the screenshot record or the logcat path on success
 * and print the error on failure.
 */
package xcrash.core.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import xcrash.core.BitmapWriter;
import xcrash.core.LogcatCollector;
import xcrash.core.ScreenShotConfig;
import xcrash.model.CrashFileInfo;

public class CrashRecordManager {
    /**
     * Created lazily by getInstance; the second null check inside the class lock stops two threads
     * that both saw null from each creating an instance.
     */
    private static CrashRecordManager instance = null;

    private CosXmlSimpleService cosXmlService;

    /**
     * Set on every init call, including to null when parsing fails; the credential provider reads
     * it on each refresh, so a later init changes the credentials an existing client uses.
     */
    private CrashFileInfo fileInfo;

    private long uploadCount = 0;

    private CrashRecordManager() {}

    public static CrashRecordManager getInstance() {
        if (instance == null) {
            synchronized (CrashRecordManager.class) {
                if (instance == null) {
                    instance = new CrashRecordManager();
                }
            }
        }
        return instance;
    }

    public CrashFileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Returns null for an empty message or invalid JSON. Missing keys do not fail, since optString
     * gives an empty string and optLong gives 0, so a message lacking "bucket" still yields an
     * object that the upload methods later reject. The session id comes from the key "session_id",
     * unlike the camelCase keys.
     */
    public CrashFileInfo parseFileInfo(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                String bucket = object.optString("bucket");
                String region = object.optString("region");
                long startTime = object.optLong("startTime");
                long expiredTime = object.optLong("expiredTime");
                String sessionToken = object.optString("sessionToken");
                String tmpSecretId = object.optString("tmpSecretId");
                String tmpSecretKey = object.optString("tmpSecretKey");
                String sessionId = object.optString("session_id");
                return new CrashFileInfo(bucket, region, startTime, expiredTime, sessionToken, tmpSecretId, tmpSecretKey, sessionId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * A client is built only when parsing succeeds, for the message's region over HTTPS; a failed
     * parse returns early and leaves any earlier client in place.
     */
    public void init(Context context, String msg) {
        fileInfo = parseFileInfo(msg);
        if(fileInfo == null){
            return;
        }
        CrashCredentialProvider credentialProvider = new CrashCredentialProvider();
        String region = fileInfo.getRegion();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 https 请求
                .builder();
        cosXmlService = new CosXmlSimpleService(context, serviceConfig, credentialProvider);
    }

    /**
     * The object key is pathName or, when that is empty, "<sessionId>/<configured screenshot file
     * name>"; for example, session "abc" and name "s.jpg" give "abc/s.jpg". The resized copy
     * replaces the original only when resizeBitmap returns non-null.
     */
    public void uploadBitmap(Bitmap screenShot, String pathName) {
        if (cosXmlService == null) {
            return;
        }
        Bitmap resizeBitmap = resizeBitmap(screenShot);
        if (resizeBitmap != null) {
            screenShot = resizeBitmap;
        }
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getBucket() ) || TextUtils.isEmpty("" + fileInfo.getSessionId())) {
            return;
        }
        //初始化 TransferConfig，这里使用默认配置
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        //上传 Bitmap 格式的截图到 COS
        String bucket = fileInfo.getBucket();
        //对象在存储桶中的位置标识符，即称对象键
        String cosPath = pathName;
        if (TextUtils.isEmpty(pathName)) {
            cosPath = fileInfo.getSessionId() + "/" + ScreenShotConfig.getInstance().getFileName();
        }
        uploadCount++;

        byte[] buffer = compressBitmap(screenShot);
        // An empty encoding means nothing was written, so no upload is started.
        if (buffer.length <= 0) {
            return;
        }
        COSXMLUploadTask cosxmlTask = transferManager.upload(bucket, cosPath, buffer);
        if (cosxmlTask == null) {
            return;
        }
        // cosPath is reassigned above, so Java does not let the anonymous listener capture it;
        // this effectively final copy lets the later success callback remove the record for the
        // exact key uploaded.
        String uploadedPath = cosPath;
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                final COSXMLUploadTask.COSXMLUploadTaskResult uploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                //移除已上传的截图记录
                BitmapWriter.getInstance().remove(uploadedPath);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty fileName stops the upload. Names containing "extraMessage.txt" are used as the key
     * unchanged, and all others get the session id as a prefix, so "trace.log" under session "abc"
     * becomes "abc/trace.log".
     */
    public void uploadFile(File file, String fileName) {
        if (cosXmlService == null) {
            return;
        }
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getBucket()) || TextUtils.isEmpty("" + fileInfo.getSessionId())) {
            return;
        }
        //初始化 TransferConfig，这里使用默认配置
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        //上传本地文件到 COS
        String bucket = fileInfo.getBucket();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        //对象在存储桶中的位置标识符，即称对象键
        String cosPath = fileName;
        if (!fileName.contains("extraMessage.txt")) {
            cosPath = fileInfo.getSessionId() + "/" + fileName;
        }
        //本地文件的绝对路径
        String srcPath =  file.getAbsolutePath();

        //不使用分块上传的 UploadId，传 null
        COSXMLUploadTask cosxmlTask = transferManager.upload(bucket, cosPath.trim(), srcPath, null);

        if (cosxmlTask == null) {
            return;
        }
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                final COSXMLUploadTask.COSXMLUploadTaskResult uploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                // On success the collector's log path is reset to an empty string, whichever file
                // this call uploaded.
                LogcatCollector.getInstance().setLogPath("");
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes as JPEG at quality 30 out of 100 into memory; toByteArray still returns the buffered
     * bytes after close, so a failing flush or close does not lose the result.
     */
    public byte[] compressBitmap(Bitmap bitmap) {
        int quality = 30; // 压缩质量系数

        // 创建一个输出流，用来存放压缩后的Bitmap
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Draws the whole source rectangle into a bitmap with the same config at half the width and
     * height, truncated; 1080x1920 becomes 540x960, and a width of 1081 becomes 540. Returns null
     * only for a null input.
     */
    public Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            //新的宽和高 0.5倍
            int newWidth = (int)(originalWidth * 0.5f);
            int newHeight = (int)(originalHeight * 0.5f);

            // 创建一个新的 Bitmap，大小为 newWidth x newHeight
            Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());

            // 使用 Canvas 对原始 Bitmap 进行缩放，并将结果保存到新的 Bitmap 中
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(bitmap, new Rect(0, 0, originalWidth, originalHeight), new Rect(0, 0, newWidth, newHeight), null);
            return resizedBitmap;
        } else {
            return null;
        }
    }
}
