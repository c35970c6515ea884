/*
 * When the dialog is cancelled instead of an item being chosen, tells the customer-service
 * fragment to clear its pending file callback.
 */
package com.torsatro.qcfx.sdk.login;

import android.content.DialogInterface;

import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;

public class CustomerServiceCancelListener implements DialogInterface.OnCancelListener {
    public final CustomerServiceFragment fragment;

    public CustomerServiceCancelListener(CustomerServiceFragment customerServiceFragment) {
        this.fragment = customerServiceFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.clearFileCallback();
    }
}
