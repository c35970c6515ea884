/*
 * Bridges the channel SDK's callbacks to the game's callback held on SdkLogic, and adds
 * server-side login verification. A successful channel login goes to platformLogin. On the reply
 * the channel is told the outcome. The user is then logged in at once if already real-named, or
 * after a real-name upload when cert_mode is 1; otherwise the certification dialog is shown. Login
 * state lives in SdkLogic's loggedIn and loggedOut flags and in AppStore's USER_ID and TOKEN
 * entries, which onLogout clears. Init, pay, role report and exit results are passed through
 * unchanged.
 */
package com.torsatro.qcfx.sdk.core;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.google.gson.JsonObject;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.data.entity.ChannelLoginEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.data.entity.UploadChannelRealNameEntity;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.immersive.SdkLog;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ChannelCallback implements ChannelCallBackListener {

    /**
     * Shared SDK state; each callback here reads its channel, activity, callback, initEntity and
     * login flags.
     */
    public final SdkLogic logic;

    @Override
    public void onInitResult(boolean success, String message) {
        Log.d("GameSdkLogic", "onChannelInitResult: " + message);
        if (success) {
            SdkLogic.setSplashShown(logic, true);

            Activity activity = logic.activity;
            Log.d("GameSdkLogic", "sdkDataReport: ");
            // 获取OAID
            DeviceID.getOAID(activity, new OaidCallback(logic, activity));
        }
        // The game gets the init result on both outcomes; on failure no OAID request is made.
        logic.callback.onInitResult(success, message);
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
        Log.d("GameSdkLogic", "onChannelLoginResult: ");
        // Any other result type ends the login locally with the channel's error message.
        if (loginResult.getType() == LoginResult.Type.SUCCESS) {
            // 1.走渠道验证流程
            // 按照上游要求，二次传递渠道json给SDK服务端进行验证，SDK业务逻辑不处理
            ApiClient.getInstance().platformLogin(loginResult.getPlatformLoginJson()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpObserver<ChannelLoginEntity>(logic) {
                // A verification failure is reported three ways: to the channel as unverified, to
                // the player as a long toast, and to the game as a failed LoginResult.
                @Override
                public void onFailure(String message, boolean isSystemError) {
                    // 将验证情况反馈给上游
                    if (logic.channel != null) logic.channel.loginVerified(false, "");

                    // 录登贵状态
                    SdkLogic.setLoggedOut(logic, true);
                    SdkLog.toast(message, Toast.LENGTH_LONG);
                    // 2.透传 渠道失败 错误（部分错误）
                    logic.callback.onLoginResult(new LoginResult(message));
                }

                @Override
                public void onSuccess(final BaseHttpResult<ChannelLoginEntity> result) {
                    // A null reply ends the flow with no callback to the game and no state change.
                    if (result != null) {
                        // 获取登录信息
                        final ChannelLoginEntity channelEntity = result.getData();
                        // 将验证情况反馈给上游
                        if (logic.channel != null) {
                            JsonObject otherParams = channelEntity.getOtherParams();
                            // A missing otherParams reaches the channel as an empty string rather
                            // than null.
                            String jsonString = otherParams != null ? otherParams.toString() : "";
                            logic.channel.loginVerified(true, jsonString);
                            // 设置渠道额外信息
                            logic.channel.setChannelExtendParams(channelEntity.getChannel_extend_params());
                        }

                        // There are three outcomes. Already real-named finishes login now. Not
                        // real-named with cert_mode 1 verifies through the channel upload. Any
                        // other case stores the ids and opens the certification dialog.
                        if (result.getData().isIs_real()) {
                            // 实名完成，登录完成
                            AppStore.store.put("USER_ID", result.getData().getUser_id());
                            AppStore.store.put("TOKEN", result.getData().getToken());
                            // The entity is built from the verified server reply, with the same
                            // user id and token just stored in AppStore.
                            SdkLogic.getInstance().loginEntity = new LoginEntity(channelEntity.getToken(), channelEntity.isIs_real(), channelEntity.getUser_id(), true);
                            LoginResult loginResult = new LoginResult(LoginResult.Type.SUCCESS);
                            loginResult.setToken(result.getData().getToken());
                            loginResult.setUid(result.getData().getUser_id());
                            logic.callback.onLoginResult(loginResult);// 3.透传结果
                            // loggedIn is set only after the game has been told of success;
                            // onLogout uses it to decide whether to notify the game.
                            logic.loggedIn = true;
                        } else if (!result.getData().isIs_real() && logic.initEntity.getCert_mode() == 1) {
                            // 走渠道实名
                            final Map<String, String> map = new HashMap<>(loginResult.getPlatformRealNameUploadMap());
                            // The channel's upload map is copied into a new HashMap before user_id
                            // and token are added, so the map inside the channel's LoginResult is
                            // left unchanged.
                            map.put("user_id", result.getData().getUser_id());
                            map.put("token", result.getData().getToken());
                            // 提交渠道，获取渠道是否实名结果
                            ApiClient.getInstance().uploadChannelRealName(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpObserver<UploadChannelRealNameEntity>(logic) {
                                @Override
                                public void onFailure(String message, boolean isSystemError) {
                                    // the login ended, so a new login() is accepted
                                    SdkLogic.setLoggedOut(logic, true);
                                    // A failed real-name upload reports the server message, and
                                    // USER_ID and TOKEN are not stored on this path.
                                    logic.callback.onLoginResult(new LoginResult(message));
                                }

                                @Override
                                public void onSuccess(BaseHttpResult<UploadChannelRealNameEntity> realNameResult) {
                                    // Success repeats the real-named branch; realNameResult is not
                                    // read, and the user id and token come from the first
                                    // verification reply.
                                    AppStore.store.put("USER_ID", result.getData().getUser_id());
                                    AppStore.store.put("TOKEN", result.getData().getToken());
                                    SdkLogic.getInstance().loginEntity = new LoginEntity(channelEntity.getToken(), channelEntity.isIs_real(), channelEntity.getUser_id(), true);
                                    LoginResult loginResult = new LoginResult(LoginResult.Type.SUCCESS);
                                    loginResult.setToken(result.getData().getToken());
                                    loginResult.setUid(result.getData().getUser_id());
                                    logic.callback.onLoginResult(loginResult);// 3.透传结果
                                    logic.loggedIn = true;
                                }
                            });
                        } else {
                            // 走实名流程
                            AppStore.store.put("USER_ID", result.getData().getUser_id());
                            AppStore.store.put("TOKEN", result.getData().getToken());
                            // This branch stores the ids but neither sets loggedIn nor reports a
                            // login result here; the dialog is shown with both boolean flags
                            // false.
                            logic.showDialog(new CertificationFragment(), false, false);
                        }
                    }
                }
            });
        } else {
            // 录登贵状态
            SdkLogic.setLoggedOut(logic, true);
            // A failed channel login skips server verification entirely.
            logic.callback.onLoginResult(new LoginResult(loginResult.getErrMsg()));
        }
    }

    @Override
    public void onPayResult(PayResult payResult) {
        Log.d("GameSdkLogic", "onChannelPayResult: ");
        // Pay results from the channel reach the game unchanged.
        logic.callback.onPayResult(payResult);
    }

    @Override
    public void onReportRoleInfo(boolean isOk, String errMsg) {
        Log.d("GameSdkLogic", "onChannelReportRoleInfo: ");
        logic.callback.onReportRoleInfoResult(isOk, errMsg);
    }

    @Override
    public void onExit() {
        logic.callback.onExit();
    }

    @Override
    public void onLogout() {
        // loggedOut is set on every channel logout, even before a login has finished, but the game
        // is notified only when loggedIn was true.
        Log.d("GameSdkLogic", "onChannelLogout: ");
        // 置退出状态
        logic.loggedOut = true;
        // 本地已登录就要通知上游退出登录
        if (logic.loggedIn) {
            Log.d("GameSdkLogic", "onChannelLogout: 通知上游退出登录");

            // 清空token
            AppStore.store.remove("TOKEN");
            // 置登录状态
            SdkLogic.getInstance().loggedIn = false;

            // The game's logout callback runs after TOKEN is removed and loggedIn is cleared, so
            // that state is already reset when the game reacts.
            logic.callback.onLogout();
        }
    }

    /**
     * The same SdkLogic is also passed to every HttpObserver created here.
     */
    public ChannelCallback(SdkLogic logic) {
        this.logic = logic;
    }
}
