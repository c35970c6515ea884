/*
 * Observer for a login request that passes the returned LoginEntity to the presenter's view as a
 * login success, or shows a failure message as a toast. For both paths the view is cast to
 * AutoLoginView.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

public class LoginEntityCallback extends HttpObserver<LoginEntity> {
    public final AutoLoginPresenter presenter;

    public LoginEntityCallback(AutoLoginPresenter autoLoginPresenter, BaseRequest baseRequest) {
        super(baseRequest);
        this.presenter = autoLoginPresenter;
    }

    @Override
    public void onSuccess(BaseHttpResult<LoginEntity> result) {
        // A null result produces no view call at all.
        if (result != null) {
            ((AutoLoginView) presenter.view).onLoginSuccess(result.getData());
        }
    }

    @Override
    public void onFailure(String msg, boolean isNetError) {
        ((AutoLoginView) presenter.view).showToast(msg);
    }
}
