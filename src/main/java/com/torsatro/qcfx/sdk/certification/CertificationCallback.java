/*
 * Passes the result of the real-name certification request to the presenter's view, cast to
 * CertificationView: the data on success, or the message as a toast on failure.
 */
package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

public class CertificationCallback extends HttpObserver<CertificationEntity> {
    public final CertificationPresenter presenter;

    public CertificationCallback(CertificationPresenter presenter, BaseRequest request) {
        super(request);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(BaseHttpResult<CertificationEntity> result) {
        // A null result is dropped, so the view gets no callback at all.
        if (result != null) {
            ((CertificationView) presenter.view).onCertificationResult(result.getData());
        }
    }

    @Override
    public void onFailure(String msg, boolean isNetError) {
        ((CertificationView) presenter.view).showToast(msg);
    }
}
