/*
 * Handles the server reply to a log-off request, and a failure is only logged, leaving login state
 * as it was. On success with a channel set, the reply data goes to the channel's sdkLogOff, and
 * local log-off waits for its onLogout. With no channel, the same local steps run at once: set
 * loggedOut, remove TOKEN, clear loggedIn, hide the floating window, then tell the game.
 */
package com.torsatro.qcfx.sdk.core;

import android.app.Activity;
import android.util.Log;

import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.floating.FloatingWindow;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.immersive.AppStore;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

public class LogoutCallback extends HttpObserver<String> {
    public final SdkLogic logic;
    public final Activity activity;

    @Override
    public void onFailure(String message, boolean isSystemError) {
        Log.d("GameSdkLogic", "sdkLogOff: onFailure: " + message);
    }

    @Override
    public void onSuccess(BaseHttpResult<String> result) {
        Log.d("GameSdkLogic", "sdkLogOff: onSuccess");
        if (logic.channel != null) {
            // Of this listener's callbacks only onLogout acts; a channel that reports through any
            // other callback leaves the player logged in locally.
            logic.channel.sdkLogOff(activity, result.getData(), new ChannelCallBackListener() {
                @Override
                public void onInitResult(boolean isInSuccess, String message) {

                }

                @Override
                public void onLoginResult(LoginResult loginResult) {

                }

                @Override
                public void onPayResult(PayResult payResult) {

                }

                @Override
                public void onReportRoleInfo(boolean isOk, String errMsg) {

                }

                @Override
                public void onExit() {

                }

                @Override
                public void onLogout() {
                    // 置退出状态
                    SdkLogic.setLoggedOut(logic, true);
                    // 清空token
                    AppStore.store.remove("TOKEN");
                    // 置登录状态
                    SdkLogic.getInstance().loggedIn = false;
                    // Posting to the decor view queues the hide on the activity's UI thread, so
                    // the game's onLogout below can run before the window is hidden.
                    logic.activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏悬浮球
                            FloatingWindow.getInstance().hide();
                        }
                    });

                    // 通知上游退出登录
                    Log.d("GameSdkLogic", "sdkLogOff: 通知上游退出登录");
                    logic.callback.onLogout();
                }
            });
        } else {
            // 置退出状态
            SdkLogic.setLoggedOut(logic, true);
            // 清空token
            AppStore.store.remove("TOKEN");
            // 置登录状态
            SdkLogic.getInstance().loggedIn = false;
            // These are the same steps as the channel's onLogout handler, run directly when no
            // channel exists; the two blocks must change together.
            logic.activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // 隐藏悬浮球
                    FloatingWindow.getInstance().hide();
                }
            });

            // 通知上游退出登录
            Log.d("GameSdkLogic", "sdkLogOff: 通知上游退出登录");
            logic.callback.onLogout();
        }
    }

    /**
     * req is handed to HttpObserver. activity is the one given to the channel's sdkLogOff, a
     * separate field from logic.activity, which is used for the hide.
     */
    public LogoutCallback(SdkLogic logic, BaseRequest req, Activity activity) {
        super(req);
        this.logic = logic;
        this.activity = activity;
    }
}
