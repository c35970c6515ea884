package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.mvp.BasePresenter;

/**
 * Presenter of the real-name screen.
 */
public class CertificationPresenter extends BasePresenter<CertificationRepositoryImpl, CertificationView> {
    /**
     * Only the model is set here; view stays null until it is assigned.
     */
    public CertificationPresenter() {
        model = new CertificationRepositoryImpl();
    }
}
