/*
 * Handles the exit reminder's confirm: it closes the dialog, then asks SdkLogic to run login
 * again; only the dialog is kept.
 */
package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

public class ExitConfirmListener implements ExitReminderDialog.ConfirmListener {
    public final ExitReminderDialog dialog;

    public ExitConfirmListener(CertificationFragment fragment, ExitReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        SdkLogic.getInstance().login();
    }
}
