/*
 * Click handler for the floating window. Each click opens a new, empty FloatingContentFragment
 * through the SDK's dialog display.
 */
package com.torsatro.qcfx.sdk.floating;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.torsatro.qcfx.sdk.core.SdkLogic.QcSdkRef;
import com.torsatro.qcfx.sdk.ui.FloatingContentFragment;

/**
 * 浮窗点击事件，打开浮窗内容页
 */
public class FloatingClickListener implements View.OnClickListener {

    public final FloatingWindow.FloatingCallback target;

    public FloatingClickListener(FloatingWindow window, FloatingWindow.FloatingCallback target) {

        // The target is later cast to QcSdkRef to reach its sdkLogic, so it must be that type.
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        DialogFragment content = new FloatingContentFragment();
        Bundle data = new Bundle();
        // The arguments Bundle is always empty, and both flags passed to showDialog are false.
        content.setArguments(data);
        ((QcSdkRef)target).sdkLogic.showDialog(content, false, false);
    }

}
