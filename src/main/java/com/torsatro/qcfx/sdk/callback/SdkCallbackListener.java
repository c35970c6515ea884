package com.torsatro.qcfx.sdk.callback;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

/**
 * The game's listener for the SDK's results.
 */
public interface SdkCallbackListener {
    void onInitResult(boolean success, String message);

    void onLoginResult(LoginResult loginResult);

    /**
     * Called for a logout started from the SDK panel or the channel, not for the game's own
     * logout().
     */
    void onLogout();

    void onPayResult(PayResult payResult);

    void onReportRoleInfoResult(boolean success, String errMsg);

    void onExit();
}
