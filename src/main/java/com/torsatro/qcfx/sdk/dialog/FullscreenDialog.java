/*
 * Abstract AlertDialog that configures its window for a full-screen splash. On API 28 and later,
 * with cutoutEnabled, it lays out under short-edge display cutouts with a translucent status bar.
 * It also applies dimAmount, sets a transparent background and the full-screen flag, and inflates
 * a splash layout. Subclasses must set dimAmount and cutoutEnabled before calling super.onCreate,
 * because they are read only there.
 */
package com.torsatro.qcfx.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.floating.SplashDialog;

/**
 * 提供启动页效果
 */
public abstract class FullscreenDialog extends AlertDialog {

    public float dimAmount = 0.3f;

    public boolean cutoutEnabled = true;

    public FullscreenDialog(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (cutoutEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A value outside 0–1, such as -1, leaves the window's default dim unchanged.
        if (dimAmount >= 0 && dimAmount <= 1) {
            window.setDimAmount(dimAmount);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout comes from SplashDialog fields. With splashType 0, imageName is used as the
        // layout name; otherwise the fixed "qcfx_dialog_splash" layout is used.
        SplashDialog splash = (SplashDialog) this;
        setContentView(ApiClient.getLayoutId(getContext(), splash.splashType == 0 ? splash.imageName : "qcfx_dialog_splash"));
    }
}
