package com.torsatro.qcfx.sdk.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torsatro.qcfx.sdk.api.ApiClient;

/**
 * Loading: a progress circle on a transparent background, not cancelable.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and taps outside do not close it; only the code that shows it can dismiss
        // it.
        setCancelable(false);
        // The no-title feature must be requested before the content is added, which onCreateView
        // still precedes.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the layout's progress circle is drawn, not the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(ApiClient.getLayoutId(inflater.getContext(), "qcfx_loading"), container, false);
    }
}
