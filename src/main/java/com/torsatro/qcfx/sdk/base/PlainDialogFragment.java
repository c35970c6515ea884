package com.torsatro.qcfx.sdk.base;

import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

/**
 * An SDK dialog that makes no requests of its own, so it has no presenter.
 */
public abstract class PlainDialogFragment extends BaseDialogFragment<BaseModel, BaseRequest, BasePresenter<BaseModel, BaseRequest>> {

    @Override
    public BasePresenter<BaseModel, BaseRequest> createPresenter() {
        // Neither a presenter nor a view exists, so code in these dialogs must not use either.
        return null;
    }

    @Override
    public BaseRequest provideView() {
        return null;
    }
}
