/*
 * Holds one shared storage client and a temporary session, and uploads screenshots with them.
 * initSession parses a JSON credential payload into a SessionInfo. Only when it gets one does it
 * build an HTTPS client for the session's region, and that client's credential provider reads the
 * same session back through getInstance. uploadBitmap then shrinks a bitmap, compresses it to JPEG
 * and hands the bytes to a transfer manager, keyed under the session's directory and the current
 * screenshot name. uploadBitmap does nothing until initSession has built a client.
 */
package app.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.sy.perfermence.utils.ScreenshotSaver;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import credential.SessionInfo;

public final class CosUploader {
    public static CosUploader instance = null;
    public CosXmlSimpleService cosService;
    public SessionInfo session;

    /**
     * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building one.
     */
    public static CosUploader getInstance() {
        if (instance == null) {
            synchronized (CosUploader.class) {
                if (instance == null) {
                    instance = new CosUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Read by CloudCredentialProvider whenever the SDK asks it for credentials.
     */
    public final SessionInfo getSession() {
        return session;
    }

    /**
     * json must hold bucket, region, the two time bounds, the token and the temporary key pair as
     * top-level fields; missing fields become empty strings or 0 through the opt getters rather
     * than failing; sessionId is passed into SessionInfo as given.
     */
    public final void initSession(Context context, String json, String sessionId) {
        SessionInfo session = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bucket = jsonObject.optString("bucket");
                String region = jsonObject.optString("region");
                long startTime = jsonObject.optLong("startTime");
                long expiredTime = jsonObject.optLong("expiredTime");
                String sessionToken = jsonObject.optString("sessionToken");
                String tmpSecretId = jsonObject.optString("tmpSecretId");
                String tmpSecretKey = jsonObject.optString("tmpSecretKey");
                session = new SessionInfo(bucket,region,startTime,expiredTime,sessionToken,tmpSecretId,tmpSecretKey,sessionId);
            } catch (Exception e) {
                // A malformed payload leaves session null, which the steps below treat as having
                // no session.
                e.printStackTrace();
            }
        }
        // Assigned even when null, so a failed or empty payload clears any earlier session and
        // CloudCredentialProvider then returns null.
        this.session = session;
        if (session == null) {
            return;
        }
        CloudCredentialProvider credentialProvider = new CloudCredentialProvider();
        String region = session.getRegion();
        // The client targets the session's region and uses HTTPS only.
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region).isHttps(true).builder();
        cosService = new CosXmlSimpleService(context, serviceConfig, credentialProvider);
    }

    /**
     * Returns quietly on every early exit; the upload outcome reaches UploadResultListener only.
     */
    public final void uploadBitmap(Bitmap bitmap) {
        if (cosService == null) {
            return;
        }
        // Downscale to 20% of the original size before uploading
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Example: a 1080x2400 bitmap becomes 216x480; the int cast truncates, so a width of
            // 1081 also gives 216.
            float scaleWidth = 0.2f;
            float scaleHeight = 0.2f;
            int resizeWidth = (int) (width * scaleWidth);
            int resizeHeight = (int) (height * scaleHeight);
            Bitmap result = Bitmap.createBitmap(resizeWidth, resizeHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            Rect rect_src = new Rect(0, 0, width, height);
            Rect rect_dst = new Rect(0, 0, resizeWidth, resizeHeight);
            // Distinct source and destination rectangles make the canvas scale the whole bitmap
            // into the smaller one; a null paint draws with default settings.
            canvas.drawBitmap(bitmap, rect_src, rect_dst, null);
            bitmap = result;
        }
        if (bitmap == null || session == null || TextUtils.isEmpty(session.getBucket())
                || TextUtils.isEmpty(session.getDirectory() + "")) {
            return;
        }
        // A new transfer manager is made for each upload over the shared client.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosService, transferConfig);
        String bucket = session.getBucket();
        String objectName = session.getDirectory();
        // The object key is directory/imageName, so the session's directory acts as a folder
        // prefix.
        objectName = objectName + "/" + ScreenshotSaver.getInstance().getImageName();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG quality 30 on the already downscaled bitmap keeps the payload small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
        try {
            // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still works
            // below.
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = bos.toByteArray();
        // Empty output means compression wrote nothing, so no upload is started.
        if (bytes.length <= 0) {
            return;
        }
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, objectName, bytes);
        if (cosxmlUploadTask == null) {
            return;

        }
        // Upload results are reported to this listener once the task finishes.
        cosxmlUploadTask.setCosXmlResultListener(new UploadResultListener());
    }
}
