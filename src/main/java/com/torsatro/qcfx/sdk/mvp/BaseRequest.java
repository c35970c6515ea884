package com.torsatro.qcfx.sdk.mvp;

import android.widget.Toast;

import com.torsatro.qcfx.sdk.immersive.SdkLog;

/**
 * The view side of a request: loading indicator and messages.
 */
public interface BaseRequest {
    void showLoading();

    void hideLoading();

    /**
     * Callable from any thread, because SdkLog posts the toast to the main looper.
     */
    default void showToast(String msg) {
        SdkLog.toast(msg, Toast.LENGTH_SHORT);
    }
}
