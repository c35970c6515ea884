package com.torsatro.qcfx.common.channel;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

/**
 * Channel events reported to the SDK.
 */
public interface ChannelCallBackListener {
    void onInitResult(boolean success, String message);

    void onLoginResult(LoginResult loginResult);

    void onPayResult(PayResult payResult);

    void onReportRoleInfo(boolean isOk, String errMsg);

    void onExit();

    void onLogout();
}
