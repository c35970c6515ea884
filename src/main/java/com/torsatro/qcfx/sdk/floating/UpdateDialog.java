/*
 * Shows a full-screen update prompt whose confirm and cancel buttons each call an UpdateListener.
 * Like the exit reminder, it builds its view in the constructor, and show and dismiss act only
 * while the activity isn't finishing and the dialog is in the opposite state. A listener that
 * overrides neither default method gets the forced-update behaviour below.
 */
package com.torsatro.qcfx.sdk.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.core.SdkLogic;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public TextView confirmButton, cancelButton;
    public Activity activity;
    public UpdateListener listener;

    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            // Neither button closes the dialog here; that is left to the listener, and with none
            // set a tap does nothing.
            if (listener != null)
                listener.onConfirmUpdate();
        }
        if (v == this.cancelButton) {
            if (listener != null)
                listener.onCancelUpdate();
        }
    }

    public UpdateDialog(Activity mActivity) {
        super(mActivity, ApiClient.getStyleId(mActivity, "qcfx_dialog_fullscreen_transparent"));
        activity = mActivity;
        initView();
    }

    public void dismiss() {
        if (!this.activity.isFinishing() && this.isShowing()) {
            super.dismiss();
        }
    }

    public final void initView() {
        View contentView = View.inflate(this.activity, ApiClient.getLayoutId(getContext(), "qcfx_dialog_update"), null);
        this.setContentView(contentView);
        this.confirmButton = (TextView) this.findViewById(ApiClient.getResIdByName(this.getContext(), "tv_confirm"));
        this.cancelButton = (TextView) this.findViewById(ApiClient.getResIdByName(this.getContext(), "tv_cancel"));
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    public void show() {
        if (!this.activity.isFinishing() && !this.isShowing()) {
            super.show();
        }
    }


    // Defaults for a forced update: confirm opens the store page, cancel ends the game.
    public interface UpdateListener {
        public default void onConfirmUpdate() {
            Activity activity = SdkLogic.getInstance().activity;
            // Needs SdkLogic's activity to be set; startActivity throws ActivityNotFoundException
            // when no installed app handles a market: URI.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }

        public default void onCancelUpdate() {
            // Ends the process with status 0, so this call never returns.
            System.exit(0);
        }
    }
}
