/*
 * Shows a full-screen reminder dialog whose layout, style and exit button are looked up by
 * resource name; a tap on the exit button goes to an optional ConfirmListener. The view is built
 * in the constructor. show and dismiss act only while the activity isn't finishing and the dialog
 * is in the opposite state, so repeated calls do nothing.
 */
package com.torsatro.qcfx.sdk.certification;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torsatro.qcfx.sdk.api.ApiClient;

public class ExitReminderDialog extends Dialog implements View.OnClickListener {
    public TextView exitButton;
    public Activity activity;
    public ConfirmListener listener;

    @Override
    public void onClick(View v) {
        if (v == this.exitButton) {
            // With no listener, tapping exit does nothing, not even close the dialog.
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public ExitReminderDialog(Activity mActivity) {
        super(mActivity, ApiClient.getStyleId(mActivity, "qcfx_dialog_fullscreen_transparent"));
        activity = mActivity;
        initView();
    }

    @Override
    public void dismiss() {
        if (!this.activity.isFinishing() && this.isShowing()) {
            super.dismiss();
        }
    }

    public final void initView() {
        final View contentView = View.inflate(this.activity, ApiClient.getLayoutId(getContext(), "qcfx_reminder_tip"), null);
        this.setContentView(contentView);
        this.exitButton = this.findViewById(ApiClient.getResIdByName(this.getContext(), "tv_exit_game"));
        this.exitButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        if (!this.activity.isFinishing() && !this.isShowing()) {
            super.show();
        }
    }


    public interface ConfirmListener {
        void onConfirm();
    }
}
