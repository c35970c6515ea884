/*
 * Handles the confirm button of an exit-reminder dialog: it dismisses that dialog and then starts
 * login again through the shared SdkLogic instance.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.certification.ExitReminderDialog;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;

public class AutoLoginListener implements ExitReminderDialog.ConfirmListener {

    public final ExitReminderDialog dialog;

    public AutoLoginListener(AutoLoginFragment loginFragment, ExitReminderDialog exitDialog) {
        dialog = exitDialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        SdkLogic.getInstance().login();
    }
}
