/*
 * Full-screen splash dialog that cannot be cancelled. It fades out over 500 ms after a 2500 ms
 * delay, about 3 s in total, and then dismisses itself. splashType selects the layout in
 * FullscreenDialog. For type 1 it also shows the drawable named imageName. The dismiss listener is
 * also stored in this class, so it can be called directly when the view is no longer attached.
 */
package com.torsatro.qcfx.sdk.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.dialog.FullscreenDialog;

/**
 * 自定义启动图Dialog
 */
public class SplashDialog extends FullscreenDialog {
    public DialogInterface.OnDismissListener dismissListener;

    public final String imageName;
    public final int splashType;

    public SplashDialog(Context context, int splashType, String imageName) {
        super(context);
        this.splashType = splashType;
        this.imageName = imageName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dim amount must be set before super.onCreate, which is where FullscreenDialog
        // applies it; 0 means the content behind is not darkened.
        this.dimAmount = 0.0f;
        this.setCancelable(false);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置启动图
        if(splashType == 1){
            ImageView imageView = (ImageView) findViewById(ApiClient.getResIdByName(getContext(), "iv_splash"));
            Context context = getContext();
            // The drawable is looked up by name in the app's package. A missing name yields 0 from
            // getIdentifier.
            imageView.setImageResource(context.getResources().getIdentifier(imageName,"drawable", context.getPackageName()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        window.getDecorView().animate()
            .alpha(0.0f)
            .setDuration(500L)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 确保 view 已被 attach
                    if (findViewById(android.R.id.content).isAttachedToWindow()) {
                        dismiss();
                    }else{
                        if(dismissListener != null){
                            dismissListener.onDismiss(null);
                        }
                    }
                }
            })
            .setStartDelay(2500L);
    }

    /**
     * The listener is kept locally as well, so the detached-view path in onStart can call it
     * without dismiss.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // 保存外部设置进来的回调
        this.dismissListener = listener;
    }
}
