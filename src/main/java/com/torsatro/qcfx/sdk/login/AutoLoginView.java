package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

/**
 * Answers to the login requests. AutoLoginFragment takes the auto-login half, LoginFragment the
 * rest; each leaves the other half to these no-op defaults.
 */
public interface AutoLoginView extends BaseRequest {
    /**
     * A call to a method the screen did not override is dropped with no error and no log.
     */
    default void onAutoLoginSuccess(LoginEntity loginEntity) {
    }

    default void onAutoLoginCanceled() {
    }

    default void onSwitchToLogin() {
    }

    default void onReset() {
    }

    default void startCountdown() {
    }

    default void onLoginSuccess(LoginEntity loginEntity) {
    }
}
