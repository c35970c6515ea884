/*
 * When the system UI visibility flags change to 0, hides the system UI on the held view again via
 * ApiClient.hideSystemUi; other flag values are ignored.
 */
package com.torsatro.qcfx.sdk.immersive;

import android.view.View;

import com.torsatro.qcfx.sdk.api.ApiClient;

/**
 * 沉浸模式自定义View时，使用该SystemUiVisibility监听进行保活
 */
public class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public ImmersiveModeListener(View view) {
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int flags) {
        if (flags == 0) {
            ApiClient.hideSystemUi(view);
        }
    }
}
