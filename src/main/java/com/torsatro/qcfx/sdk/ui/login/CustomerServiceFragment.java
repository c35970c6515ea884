/*
 * Hosts the customer-service web page in a WebView with JavaScript and DOM storage on. A bridge
 * named "android" lets the page close itself, and the back key does the same; both restore the
 * previous dialog. When the page asks for a file, onShowFileChooser keeps its callback in
 * fileCallback and branches on the first accepted type. It offers a camera-or-album choice, a
 * video recording, or a system chooser with an extra camera entry. onActivityResult turns the
 * returned Uri into a local file path, and deliverFile or clearFileCallback answer the page. Every
 * path ends by answering fileCallback and setting it to null, so no pick stays open into the next.
 * This dialog has no model or presenter: both factories return null.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.h5.CustomerServiceJsInterface;
import com.torsatro.qcfx.sdk.login.CameraPickListener;
import com.torsatro.qcfx.sdk.login.CustomerServiceCancelListener;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

import java.io.File;

public class CustomerServiceFragment extends BaseDialogFragment<BaseModel, BaseRequest, BasePresenter<BaseModel, BaseRequest>> {
    /**
     * Computed once, when the class loads, from the external storage root; camera photos are
     * written to it and read back from it under cameraFileName.
     */
    public static final String DCIM_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    public WebView webView;
    /**
     * onActivityResult tells the pick routes apart by these codes; the all-files chooser, camera
     * entry included, returns under REQ_FROM_ALBUM.
     */
    public static final int REQ_FROM_ALBUM = 2;
    public static final int REQ_FROM_CAMERA = 1;
    private static final int REQ_FROM_RECORD = 120;
    /**
     * Name of the photo file the camera is told to write; it must keep its value until the result
     * arrives in onActivityResult.
     */
    public String cameraFileName;
    /**
     * The page's pending file-input callback; non-null only while a pick is open.
     */
    public ValueCallback<Uri[]> fileCallback;

    @Override
    public String getLayoutName() {
        return "qcfx_customer_service";
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StrictMode.VmPolicy.Builder vmb = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmb.build());
        vmb.detectFileUriExposure();

        webView = getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);//支持h5js
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        webView.getSettings().setDomStorageEnabled(true); //设置适应Html5
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebView.setWebContentsDebuggingEnabled(true); //开启调试
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //https页面不加载http内容
        }
        webView.addJavascriptInterface(new CustomerServiceJsInterface() {
            @Override
            @JavascriptInterface
            public void closeCustomerServiceWindow() {
                // Bridge methods are called off the UI thread, so restoring the dialog is posted
                // to the WebView's thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkLogic.getInstance().restoreDialog();
                    }
                });
            }
        }, "android");

        // Appends a marker to the default user agent so the page can tell it runs inside this app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " qcfxAndroid");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                boolean chooseImage = false;
                // Only the first accept type is compared, and only exactly: for example, a page
                // asking for "image/png" matches no branch and gets null.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    String image = "image/*";
                    if (fileChooserParams.getAcceptTypes()[0].equals(image)) {
                        // An earlier pick that is still open is answered with null before it is
                        // replaced, so the page is never left waiting on it.
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                        }
                        fileCallback = uploadMsg;
                        String[] items = {"拍摄", "从相册中选择"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setOnCancelListener(new CustomerServiceCancelListener(CustomerServiceFragment.this));
                        // The camera-or-album choice is handled by CameraPickListener, and
                        // dismissing the list by CustomerServiceCancelListener; both get this
                        // fragment.
                        builder.setItems(items, new CameraPickListener(CustomerServiceFragment.this));
                        builder.show();
                        chooseImage = true;
                    }
                    String video = "video/*";
                    if (fileChooserParams.getAcceptTypes()[0].equals(video)) {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                        }
                        fileCallback = uploadMsg;
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // A quality of 1 asks the recorder for high quality.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // 录制视频时长 10s
                        startActivityForResult(intent, REQ_FROM_RECORD);
                        chooseImage = true;
                    }
                    String file = "*/*";
                    if (fileChooserParams.getAcceptTypes()[0].equals(file)) {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                        }
                        fileCallback = uploadMsg;
                        // define an unique filename
                        cameraFileName = String.valueOf(System.currentTimeMillis());
                        File f = new File(DCIM_PATH, cameraFileName);
                        // The DCIM folder is created when missing; the result of mkdirs is not
                        // checked.
                        if(!f.getParentFile().exists()){
                            f.getParentFile().mkdirs();
                        }
                        Uri uri = Uri.fromFile(f);
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("*/*");
                        String title = "选择操作";
                        Intent chooser = Intent.createChooser(i, title);
                        // The chooser lists apps that return any content, with camera capture
                        // added as an extra entry; both answers come back under REQ_FROM_ALBUM.
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
                        startActivityForResult(chooser, REQ_FROM_ALBUM);
                        chooseImage = true;
                    }
                }
                if (!chooseImage) {
                    // 暂不支持的文件类型
                    clearFileCallback();
                    // the page's own callback was not kept: it must hear null too
                    uploadMsg.onReceiveValue(null);
                }
                // Always true: the fragment has taken charge of uploadMsg, which each branch
                // either keeps in fileCallback or answers at once.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() { //设置不跳出系统默认浏览器。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView rather than opening an outside
                // browser.
                webView.loadUrl(url);
                return true;
            }
        });
        // The page URL is the configured H5 base plus a fixed path.
        webView.loadUrl(AppConfig.getInstance().h5Url + "/pages/standard/qc_sdk/qc_customer_service");

    }

    @Override
    public BaseRequest provideView() {
        // No view contract and, below, no presenter: the dialog is driven entirely by the web
        // page.
        return null;
    }

    @Override
    public void handleBackPress() {
        // Back does the same as the page's close call: it brings the previous dialog back.
        SdkLogic.getInstance().restoreDialog();
    }

    public final boolean checkStorageMounted() {
        // When storage is not mounted, a toast is shown and any pending pick is answered with
        // null.
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isMounted) {
            Toast.makeText(getActivity(), "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            clearFileCallback();
        }
        return isMounted;
    }

    @Override
    public BasePresenter<BaseModel, BaseRequest> createPresenter() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result answers the page with null, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            clearFileCallback();
            return;
        }
        File targetFile = null;
        switch (requestCode) {
            case REQ_FROM_ALBUM:
                // A null intent is handled like a result without data.
                Uri originalUri = intent == null ? null : intent.getData();
                if (originalUri == null) {
                    // the chooser's camera answers without data: its photo is where it was told to write
                    targetFile = new File(DCIM_PATH, cameraFileName);
                    break;
                }
                String path = null;
                Activity context = getActivity();
                // 高低版本文件做了校验
                //4.4以上操作
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, originalUri)) {
                    // 如果是document类型的uri,则通过document id处理
                    String docId = DocumentsContract.getDocumentId(originalUri);
                    if ("com.android.externalstorage.documents".equals(originalUri.getAuthority())) {//外部存储
                        // For example, "primary:DCIM/a.jpg" gives the external storage root plus
                        // "/DCIM/a.jpg"; any other volume leaves path null.
                        String[] split = docId.split(":");
                        String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if ("com.android.providers.downloads.documents".equals(originalUri.getAuthority())) {
                        //下载内容; newer ids ("raw:...", "msf:...") are not download ids
                        if (TextUtils.isDigitsOnly(docId)) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            path = ApiClient.getDataColumnPath(context, contentUri, null, null);
                        }
                    } else if ("com.android.providers.media.documents".equals(originalUri.getAuthority())) {
                        // For example, "image:17" selects the Images table with _ID 17.
                        String[] split = docId.split(":");
                        String type = split[0];
                        //根据媒体类型获取对应的数据表 uri
                        Uri contentUri = null;
                        //图片类型的uri
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            // other types ("document"): the files table holds every media id
                            contentUri = MediaStore.Files.getContentUri("external");
                        }
                        // _ID is the same column name in every media table, so the Images constant
                        // also serves the video, audio and files tables.
                        String selection = MediaStore.Images.Media._ID + "=?";
                        String[] selectionArgs = new String[]{split[1]};
                        path = ApiClient.getDataColumnPath(context, contentUri, selection, selectionArgs);
                    }

                } else if ("content".equalsIgnoreCase(originalUri.getScheme())) {
                    // Any other content Uri has its data column queried directly.
                    path = ApiClient.getDataColumnPath(context, originalUri, null, null);
                } else if ("file".equalsIgnoreCase(originalUri.getScheme())) {
                    path = originalUri.getPath();
                }
                if (path == null) {
                    // no readable path for this document: the page gets nothing
                    clearFileCallback();
                    return;
                }
                // The path may name a file that doesn't exist; deliverFile checks this and answers
                // null in that case.
                targetFile = new File(path);
                break;
            case REQ_FROM_CAMERA:
                // The camera was told to write to DCIM_PATH under cameraFileName, so the photo is
                // read back from there.
                targetFile = new File(DCIM_PATH, cameraFileName);
                break;
            case REQ_FROM_RECORD:
                // With no pending pick, the recording result is dropped.
                if (fileCallback == null) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (fileCallback != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        fileCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        fileCallback.onReceiveValue(new Uri[]{});
                    }
                    fileCallback = null;
                }

                return;
            default:
                return;
        }
        deliverFile(targetFile);
    }

    public final void deliverFile(File targetFile) {
        // A missing path or a directory answers the page with null instead of a Uri.
        if (targetFile.isFile()) {
            // The Uri-array file callback arrives through onShowFileChooser, which exists only
            // from API 21, so below that there is nothing to answer.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            if (fileCallback == null){
                return;
            }
            Uri[] uris = new Uri[]{Uri.fromFile(targetFile)};
            fileCallback.onReceiveValue(uris);
            fileCallback = null;
        } else {
            clearFileCallback();
        }
    }

    public final void clearFileCallback() {
        // The same API 21 limit as in deliverFile applies here.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (fileCallback != null) {
            // Null tells the WebView the pick was cancelled, so the page can ask again.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

}
