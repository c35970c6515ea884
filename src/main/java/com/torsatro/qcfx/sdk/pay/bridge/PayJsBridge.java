/*
 * Exposes payment methods to JavaScript in the payment fragment's WebView through
 * @JavascriptInterface. Page scripts read device info, order parameters and the login token, ask
 * the WebView to load a payment URL, and report the outcome. Outcome and close calls are posted to
 * the WebView's UI thread, where they notify the SDK callback and restore the SDK dialog.
 */
package com.torsatro.qcfx.sdk.pay.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.data.entity.PayResultEntity;
import com.torsatro.qcfx.sdk.device.DeviceInfo;
import com.torsatro.qcfx.sdk.h5.PayJsInterface;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;

public class PayJsBridge implements PayJsInterface {


    public final PaymentFragment fragment;

    public PayJsBridge(PaymentFragment paymentFragment) {
        this.fragment = paymentFragment;
    }

    @JavascriptInterface
    @Override
    public String getExtInfo() {
        // Returns the device info as the JSON string produced by DeviceInfo.
        return DeviceInfo.getInstance().toJson();
    }

    @JavascriptInterface
    @Override
    public String getOfficialOrderInfo() {
        // Gives the page the order parameters held on the fragment as JSON.
        return fragment.paramsJson;
    }

    @JavascriptInterface
    @Override
    public String getOrderParams() {
        return null;
    }

    @JavascriptInterface
    @Override
    public void evokePayment(int payType, final String paymentUrl) {
        Log.d("QCFX_LOG", "closeOfficialPayWindow: ");
        // JavaScript interface calls run on a background thread, while WebView methods must run on
        // the UI thread, so loadUrl is posted to the view.
        fragment.webView.post(new Runnable() {
            @Override
            public void run() {
                fragment.webView.loadUrl(paymentUrl);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onPaymentResult(String json) {
        Log.d("QCFX_LOG", "onPaymentResult: " + json);
        // Parsed on the calling thread before posting; Gson throws here if the JSON is malformed.
        final PayResultEntity payEntity = new Gson().fromJson(json, PayResultEntity.class);
        // called on the WebView's thread: the result and the dialog change go to the UI thread
        fragment.webView.post(new Runnable() {
            @Override
            public void run() {
                // Status "2" reports success, "3" failure, and any other value cancel; for
                // example, "1" becomes CANCEL with its message. After any of these, restoreDialog
                // runs.
                if (payEntity.getStatus().equals("2")) {
                    SdkLogic.getInstance().callback.onPayResult(new PayResult(PayResult.Type.SUCCESS));
                } else if (payEntity.getStatus().equals("3")) {
                    SdkLogic.getInstance().callback.onPayResult(new PayResult(PayResult.Type.FAILED, "支付失败！"));
                } else {
                    SdkLogic.getInstance().callback.onPayResult(new PayResult(PayResult.Type.CANCEL, "支付取消！"));
                }
                SdkLogic.getInstance().restoreDialog();
            }
        });
    }

    @JavascriptInterface
    @Override
    public String getToken() {
        // Reads the token from the login entity stored on SdkLogic, so this relies on a login
        // having completed.
        return SdkLogic.getInstance().loginEntity.getToken();
    }

    @JavascriptInterface
    @Override
    public void closeOfficialPayWindow() {
        Log.d("QCFX_LOG", "closeOfficialPayWindow: ");
        fragment.webView.post(new Runnable() {
            @Override
            public void run() {
                // Here the dialog is restored before the cancel result is sent, the reverse of the
                // order in onPaymentResult.
                SdkLogic.getInstance().restoreDialog();
                SdkLogic.getInstance().callback.onPayResult(new PayResult(PayResult.Type.CANCEL, "支付取消"));
            }
        });
    }
}
