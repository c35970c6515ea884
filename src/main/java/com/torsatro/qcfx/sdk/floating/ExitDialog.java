/*
 * Exit-confirmation dialog tied to an Activity, styled as full-screen transparent. Its layout is
 * inflated in the constructor. Confirm and cancel clicks are sent through the callback field,
 * which must be set after construction and must be a PrivacyAgreementListener. The show and
 * dismiss overrides guard against a finishing or destroyed Activity and against double calls.
 */
package com.torsatro.qcfx.sdk.floating;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyAgreementListener;

/**
 * 退出确认Dialog
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public TextView cancelButton;
    public TextView confirmButton;
    public OnExitListener callback;
    public ExitDialog(Activity activity) {
        super(activity, ApiClient.getStyleId(activity, "qcfx_dialog_fullscreen_transparent"));
        this.activity = activity;
        initViews();
    }

    @Override
    public void dismiss() {
        // Skipped once the activity is destroyed, whose windows are already gone.
        if(!activity.isDestroyed()){
            if(isShowing()) {
                super.dismiss();
            }
        }
    }

    @Override
    public void show() {
        // Skipping show while the activity is finishing, or while the dialog is already showing,
        // keeps the window from being added a second time.
        if(!activity.isFinishing()){
            if(!isShowing()){
                super.show();
            }
        }
    }

    /**
     * The layout must contain TextViews named tv_confirm and tv_cancel, because both get this
     * dialog as their click listener.
     */
    public final void initViews() {
        View rootView = View.inflate(activity, ApiClient.getLayoutId(getContext(), "qcfx_dialog_exit"), null);
        setContentView(rootView);
        confirmButton = (TextView) findViewById(ApiClient.getResIdByName(getContext(), "tv_confirm"));
        cancelButton = (TextView) findViewById(ApiClient.getResIdByName(getContext(), "tv_cancel"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (callback != null) {
                // Confirm first restores the SDK's dialog, then reports false to the listener held
                // by the agreement fragment. While callback is null, clicks do nothing.
                PrivacyAgreementListener agreementListener = (PrivacyAgreementListener) callback;
                SdkLogic.getInstance().restoreDialog();
                agreementListener.fragment.listener.onResult(false);
            }
        } else if (v == cancelButton) {
            if (callback != null) {
                ((PrivacyAgreementListener) callback).dialog.dismiss();
            }
        }
    }

    /**
     * The interface has no methods; it serves only as the callback field's type and is cast to
     * PrivacyAgreementListener on use.
     */
    public interface OnExitListener {
    }


}
