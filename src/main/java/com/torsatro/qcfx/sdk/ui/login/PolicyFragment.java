/*
 * Shows the user agreement or the privacy policy in a WebView, picked by the "siteType" argument.
 * The URL comes from paramInfo when set, otherwise from AppConfig's h5Url plus a fixed path. The
 * page reaches native code through a JavaScript object named "android": finishFragment closes the
 * view and getExtInfo returns device info JSON. Both that call and the back key return via
 * SdkLogic.restoreDialog.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.device.DeviceInfo;
import com.torsatro.qcfx.sdk.h5.PolicyJsInterface;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

/**
 * 查看用户协议和隐私政策
 */
public class PolicyFragment extends BaseDialogFragment<BaseModel, BaseRequest, BasePresenter<BaseModel, BaseRequest>> {

    public WebView webView;
    /**
     * Any value other than 0 loads the privacy policy.
     */
    public int siteType; //0:用户协议 1:隐私政策


    @Override
    public String getLayoutName() {
        return "qcfx_policy";
    }

    @Override
    public void handleBackPress() {
        // Behaves the same as the page's finishFragment call, so back and the page's own close
        // both go through restoreDialog.
        SdkLogic.getInstance().restoreDialog();
    }

    @Override
    public BasePresenter<BaseModel, BaseRequest> createPresenter() {
        // There is no presenter or view; the page talks to native code only through the JavaScript
        // bridge.
        return null;
    }

    @Override
    public BaseRequest provideView() {
        return null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) getView().findViewById(ApiClient.getResIdByName(getView().getContext(), "web_view"));
        // Arguments must be set, as LoginFragment does; a bundle without the key gives 0, so the
        // user agreement is shown.
        siteType = getArguments().getInt("siteType");

        // 让WebView能够加载html，css等更多的处理web页面的功能
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许 js打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 可以启用DOM存储API
        webView.getSettings().setDomStorageEnabled(true);
        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 隐藏垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 调试版本开启远程调试
        if ((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of web contents is turned on only when the app carries
            // FLAG_DEBUGGABLE.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.addJavascriptInterface(new PolicyJsInterface() {
            @JavascriptInterface
            @Override
            public void finishFragment() {
                // Methods called from JavaScript do not run on the UI thread, so the dialog change
                // is posted to the WebView's thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkLogic.getInstance().restoreDialog();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public String getExtInfo() {
                // The page receives DeviceInfo as a JSON string.
                return DeviceInfo.getInstance().toJson();
            }
        }, "android");
        // Appends a marker to the default user agent, which the loaded page can read to tell that
        // it runs inside this WebView.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " qcfxAndroid");
        // With paramInfo null or its URL empty, the fallback is h5Url followed by the fixed page
        // path.
        if (siteType == 0) {
            if(SdkLogic.getInstance().paramInfo !=null &&!TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getUser_agreement_url())){
                webView.loadUrl(SdkLogic.getInstance().paramInfo.getUser_agreement_url());
            }else{
                webView.loadUrl(AppConfig.getInstance().h5Url+"/pages/standard/qc_sdk/user_agreement");
            }
        } else {
            if(SdkLogic.getInstance().paramInfo !=null &&!TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getPrivate_agreement_url())){
                webView.loadUrl(SdkLogic.getInstance().paramInfo.getPrivate_agreement_url());
            }else{
                webView.loadUrl(AppConfig.getInstance().h5Url+"/pages/standard/qc_sdk/privacy_policy");
            }
        }
    }
}
