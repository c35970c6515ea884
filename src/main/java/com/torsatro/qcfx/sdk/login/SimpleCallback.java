/*
 * Observer for the SMS-code request, whose body is ignored: any non-null result starts the view's
 * countdown, and a failure is shown as a toast.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

public class SimpleCallback extends HttpObserver<Object> {
    public final AutoLoginPresenter presenter;

    public SimpleCallback(AutoLoginPresenter autoLoginPresenter, BaseRequest baseRequest) {
        super(baseRequest);
        this.presenter = autoLoginPresenter;
    }

    @Override
    public void onSuccess(BaseHttpResult<Object> result) {
        if (result != null) {
            ((AutoLoginView) presenter.view).startCountdown();
        }
    }

    @Override
    public void onFailure(String msg, boolean isNetError) {
        ((AutoLoginView) presenter.view).showToast(msg);
    }
}
