/*
 * Gets a square image from either the camera or the gallery, runs the system crop on it and saves
 * the result as a PNG, reporting to Lua through callBackWebcam with 0 and the saved path, or 1 and
 * a message on cancel or failure. start() passes the options as extras, and onCreate reads them
 * and launches the camera (request 1) or the gallery (request 2). onActivityResult sends either
 * result to crop (request 3), then decodes the crop output and writes it. The static isCreate
 * flag, reset by start(), keeps a recreated activity from launching the picker again. saveToPhoto
 * is a separate static path that copies an image into external storage.
 */
package com.game.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebcamActivity extends Activity {
    /**
     * Each request code selects a branch in onActivityResult: camera result, gallery pick, or
     * finished crop.
     */
    private final static int REQ_CODE_TAKE_PHOTO = 1;
    private final static int REQ_CODE_CROP = 2;
    private final static int REQ_CODE_CROP_RESULT = 3;
    private final static String GALLERY_TYPE = "image/*";   //图库图片类型
    private String     filepath = null;
    private String     filename = null;
    private String     fullpath = null;
    /**
     * Edge length in pixels of the square crop output; ressize 300 gives a 300×300 image.
     */
    private int        size = 300;
    /**
     * MediaStore row the crop writes into; it is read back in the request-3 branch.
     */
    private Uri        uritempFile = null;

    /**
     * Fixes the aspect ratio at 1:1 with both output sides equal to size, and sends the image to a
     * new MediaStore row named temp.jpg rather than returning bitmap data in the Intent. Each call
     * inserts another row.
     */
    private void crop(Uri uri) {
        //打开裁剪图片界面，以便用户选择裁剪图片的范围
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, GALLERY_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);      //在XY方向上都保持相同的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);   //设置裁剪区域的宽度和高度
        intent.putExtra("outputY", size);

        //使用URI, 不使用 data直接返回图片
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "temp.jpg");
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        uritempFile = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());     //裁剪后输出图片的格式

        startActivityForResult(intent, REQ_CODE_CROP_RESULT); //启动裁剪程序
    }

    private void allowFileUriExposure() {
        //解决拍照时 file:// Uri 暴露的问题
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Static, so its value is shared across instances and survives activity recreation.
     */
    public static boolean isCreate = false;
    /**
     * Creates the filepath directory if it is missing, then writes the bitmap as a PNG to
     * fullpath. The stream is closed in the finally block even when writing fails, and the
     * exception still reaches the caller, which reports code 1.
     */
    private void savePhoto(Bitmap bitmap) throws IOException {
        FileOutputStream stream = null;
        try {
            File dir = new File(filepath);
            if (!dir.exists())
                dir.mkdirs();
            stream = new FileOutputStream(fullpath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);// 把数据写入文件
            stream.flush();
        }
        finally {
            if (stream != null)
                stream.close();
        }
    }

    /**
     * Decodes filePath and writes it as "<uid>sszg.png" in external storage root, e.g. uid 42
     * gives ".../42sszg.png", then asks the media scanner to index it. A failure is reported to
     * Lua with code 1.
     */
    public static void saveToPhoto(Activity act, String filePath, int uid){
        try{
            // decodeFile returns null for an unreadable file, so the compress call then throws and
            // the catch block reports code 1.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + uid + "sszg.png";
            Log.d("sygame", "saveToPhoto==" + savePath);
            File file = new File(savePath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            act.sendBroadcast(intent);

            // Success uses code 100 here, unlike the 0 used by the crop flow.
            GameHelper.callLuaFunction("callBackWebcam", 100, "保存图片到相册成功");
        }catch(Exception e){
            GameHelper.callLuaFunction("callBackWebcam", 1, "保存图片到相册失败" + Log.getStackTraceString(e));
        }
    }

    /**
     * Routes every result of the crop flow to the single Lua callback.
     */
    private void sendMessage(int code, String msg)
    {
        GameHelper.callLuaFunction("callBackWebcam", code, msg);
    }

    public static void start(Activity acthost, String opt, String filePath, String fileName, int intSize){
        // Clearing the flag lets the next onCreate launch the picker.
        WebcamActivity.isCreate = false;
        Intent intent = new Intent(acthost, WebcamActivity.class);
        intent.putExtra("type", opt);
        intent.putExtra("filepath", filePath);
        intent.putExtra("filename", fileName);
        intent.putExtra("ressize", intSize);
        acthost.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bm = null;
        // Any result code but RESULT_OK is reported as a cancel and ends the activity.
        if(RESULT_OK != resultCode) {    //没有执行成功，直接终止该函数
            sendMessage(1, "取消当前操作");
            finish();
            return;
        }
        switch (requestCode) {
            case REQ_CODE_TAKE_PHOTO:
                //拍照完成，裁剪照片
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                try {
                    // If no crop activity exists, the exception lands in the catch block, which
                    // reports code 1 and finishes.
                    crop(Uri.fromFile(picture));
                } catch (Exception e) {
                    sendMessage(1, "REQ_CODE_TAKE_PHOTO当前机器似乎没有安装照片剪裁组件，无法处理照片" + Log.getStackTraceString(e));
                    finish();
                }
            break;

            case REQ_CODE_CROP:     //调用系统裁剪
                if (data == null) {
                    sendMessage(1, "剪裁照片时收到空路径，可能是拍照失败或是选取了不存在的照片");
                    finish();
                    return;
                } else {
                    try {
                        // getData() holds the Uri of the picked gallery image.
                        crop(data.getData());
                    } catch (Exception e) {
                        sendMessage(1, "REQ_CODE_CROP当前机器似乎没有安装照片剪裁组件，无法处理照片" + Log.getStackTraceString(e));
                        finish();
                    }
                }
            break;

            case REQ_CODE_CROP_RESULT:        //取得裁剪后的图片
                try {
                    // Decodes the crop output from the MediaStore row; if decoding yields null,
                    // savePhoto throws and code 1 is reported.
                    try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                        bm = BitmapFactory.decodeStream(in);
                    }
                    savePhoto(bm);
                    // Sends the full path on success; filepath "/sdcard/game/" with filename
                    // "a.png" gives "/sdcard/game/a.png".
                    sendMessage(0, fullpath);
                }
                catch(Exception ex) {
                    sendMessage(1, "保存照片失败，原因: 可能是设置了错误的保存路径或是没有写入权限" + Log.getStackTraceString(ex));
                }
                // Finishes whether the save succeeded or failed.
                finish();
            break;

            default:

            sendMessage(1, "发生内部错误");
            return;
        }
        // Reached only after a case breaks, since the cancel and default paths return first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crop's output row survives a recreation while the crop screen is open.
        if (savedInstanceState != null)
            uritempFile = savedInstanceState.getParcelable("uritempFile");
        allowFileUriExposure();
        // The extras are read before the isCreate check, so a recreated instance still has the
        // paths and size that onActivityResult needs.
        filepath = getIntent().getStringExtra("filepath");
        filename = getIntent().getStringExtra("filename");
        // Plain concatenation with no separator, so filepath must end with one.
        fullpath = this.filepath + this.filename;
        size = getIntent().getIntExtra("ressize", 300);
        String strOpt = getIntent().getStringExtra("type");

        if (isCreate)
            return;

        isCreate = true;
        if(strOpt.equals("TakePhoto")){
            //跳转到系统照相机
            try {
                takePhoto();
            } catch (Exception e) {
                sendMessage(1, "模拟器或者未安装SD卡不支持该功能" + Log.getStackTraceString(e));
                finish();
            }
        }
        else if(strOpt.equals("OpenPhotoGallery")) {
            //打开相册
            openPhotoGallery();
        }
        else {
            sendMessage(1, "使用摄像机服务时，调用了未知功能: " + strOpt);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("uritempFile", uritempFile);
    }

    public void openPhotoGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GALLERY_TYPE);
        // Uses REQ_CODE_CROP so the picked image goes straight to crop.
        startActivityForResult(photoPickerIntent, REQ_CODE_CROP);
    }

    public void takePhoto() {
        //在部分手机上，无法调用系统相机进行照片的拍摄
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//指定调用相机拍照
        // This fixed external-storage file is the hand-off point that the request-1 branch reads.
        File path = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        Uri imageUri = Uri.fromFile(path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);  //TAKE_PHOTO:自定义拍照请求码

    }
}
