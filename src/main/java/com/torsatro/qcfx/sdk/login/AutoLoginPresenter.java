package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.mvp.BasePresenter;

/**
 * Presenter of both login screens.
 */
public class AutoLoginPresenter extends BasePresenter<LoginApiRepository, AutoLoginView> {
    /**
     * One model serves both login screens.
     */
    public AutoLoginPresenter() {
        model = new LoginApiRepository();
    }
}
