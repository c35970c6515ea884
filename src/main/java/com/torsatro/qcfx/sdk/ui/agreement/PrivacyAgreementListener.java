package com.torsatro.qcfx.sdk.ui.agreement;

import com.torsatro.qcfx.sdk.floating.ExitDialog;

/**
 * Ties an ExitDialog to the agreement it asks about.
 */
public class PrivacyAgreementListener implements ExitDialog.OnExitListener {
    /**
     * Keeps both the fragment and the dialog so the exit answer can act on either one.
     */
    public final PrivacyServicesFragment fragment;
    public final ExitDialog dialog;

    public PrivacyAgreementListener(PrivacyServicesFragment fragment, ExitDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
