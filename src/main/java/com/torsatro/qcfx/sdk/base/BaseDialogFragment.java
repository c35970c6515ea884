/*
 * Base class for MVP screens shown as a full-screen, transparent dialog. onCreateView creates the
 * presenter, binds it to the view from provideView, and inflates a layout looked up by name into a
 * centered wrapper. onStart then stretches the window to full screen, removes dim and background,
 * and hides the system UI. The back key is consumed and sent to handleBackPress, loading goes
 * through the shared LoadingController instance, and onDestroy detaches the presenter's view.
 */
package com.torsatro.qcfx.sdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.floating.LoadingController;
import com.torsatro.qcfx.sdk.immersive.SdkLog;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

public abstract class BaseDialogFragment<M extends BaseModel, V extends BaseRequest, T extends BasePresenter<M, V>> extends DialogFragment implements DialogInterface.OnKeyListener, BaseRequest {

    /**
     * Created in onCreateView, so it is null until the view is built.
     */
    public T presenter;

    /**
     * loading框
     */
    @Override
    public void hideLoading() {
        LoadingController.Holder.instance.dismiss();
    }

    @Override
    public void showLoading() {
        LoadingController.Holder.instance.show(getFragmentManager());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // On Android P and later, content may extend into the display cutout on short edges, and
        // the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.P)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Called before the content view is returned, because window features must be requested
        // before the dialog's content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(this);

        Context context = inflater.getContext();


        // The wrapper fills the window and centers the inflated layout. Because inflate is called
        // with attachToRoot true, it returns this wrapper rather than the layout's own root.
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // If createPresenter returns null, no view is bound, and uses of presenter must check for
        // null.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.view = provideView();
        }

        // The resource id is resolved at runtime from getLayoutName, so subclasses give a layout
        // name instead of an R id.
        return inflater.inflate(ApiClient.getLayoutId(context, getLayoutName()), layout, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
        }
    }

    public abstract String getLayoutName();


    /**
     * Empty by default, so back presses are swallowed and the dialog stays open unless a subclass
     * overrides this.
     */
    public void handleBackPress() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key and blocks the dialog's default cancel; other keys
        // fall through to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, so the full-screen size and flags
        // replace the dialog's default sizing.
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);//全屏
        window.setDimAmount(0);//背景透明(不变黑)
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ApiClient.hideSystemUi(window.getDecorView());
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // If the normal commit throws, for example after state has been saved, the fragment is
        // added with commitAllowingStateLoss so the dialog still appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void showToast(String errMsg) {
        SdkLog.toast(errMsg, Toast.LENGTH_SHORT);
    }

    /**
     * 创建presenter
     */
    public abstract T createPresenter();


    /**
     * 提供view
     */
    public abstract V provideView();

}
