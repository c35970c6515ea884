package com.torsatro.qcfx.sdk.ui.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.PlainDialogFragment;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.pay.bridge.PayJsBridge;

/**
 * The official cashier (H5); the order JSON is in the argument "paramsJson".
 */
public class PaymentFragment extends PlainDialogFragment {
    public String paramsJson;
    public WebView webView;

    @Override
    public String getLayoutName() {
        return "qcfx_payment";
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order JSON must be in the arguments under "paramsJson" before the fragment is shown;
        // it is read once here.
        paramsJson = getArguments().getString("paramsJson");
        // The WebView is found by its resource name "web_view" in the qcfx_payment layout.
        webView = view.findViewById(ApiClient.getResIdByName(view.getContext(), "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Added before loadUrl so the page already sees the "android" object when it first loads.
        webView.addJavascriptInterface(new PayJsBridge(this), "android");
        // The stock user agent is kept and " qcfxAndroid" appended, so the page can still read the
        // device's own agent.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " qcfxAndroid");
        webView.loadUrl(AppConfig.getInstance().h5PayUrl + "/pages/standard/qc_sdk/pay");
    }
}
