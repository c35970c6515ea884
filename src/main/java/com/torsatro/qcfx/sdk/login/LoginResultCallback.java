/*
 * Observer for the automatic login request: on success it hands the LoginEntity to
 * onAutoLoginSuccess. On failure it hides the loading indicator, shows the message and switches
 * the view to the login screen.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

public class LoginResultCallback extends HttpObserver<LoginEntity> {
    public final AutoLoginPresenter presenter;

    public LoginResultCallback(AutoLoginPresenter autoLoginPresenter, BaseRequest baseRequest, boolean showLoading) {
        // The showLoading flag is passed on to HttpObserver together with the request.
        super(baseRequest, showLoading);
        this.presenter = autoLoginPresenter;
    }

    @Override
    public void onSuccess(BaseHttpResult<LoginEntity> result) {
        // Nothing happens if the result is null or the presenter's view is null.
        if (result != null && presenter.view != null) {
            ((AutoLoginView) presenter.view).onAutoLoginSuccess(result.getData());
        }
    }

    @Override
    public void onFailure(String msg, boolean isNetError) {
        // Checking the view first keeps a failure that arrives late from calling into a null view.
        if (presenter.view != null) {
            ((AutoLoginView) presenter.view).hideLoading();
            ((AutoLoginView) presenter.view).showToast(msg);
            // a refused token: back to the login screen
            ((AutoLoginView) presenter.view).onSwitchToLogin();
        }
    }
}
