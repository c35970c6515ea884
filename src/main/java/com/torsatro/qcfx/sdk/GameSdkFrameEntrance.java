package com.torsatro.qcfx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.core.RechargePayCallback;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry point for the game: hands each call to SdkLogic and the channel.
 */
public class GameSdkFrameEntrance {
    /**
     * volatile, so the double-checked lock below never hands out a half-built instance.
     */
    private static volatile GameSdkFrameEntrance instance;

    public static GameSdkFrameEntrance getInstance() {
        // The first check skips the lock once the instance exists. The second stops two threads
        // that both passed the first from each creating an instance.
        if (instance == null) {
            synchronized (GameSdkFrameEntrance.class) {
                if (instance == null) {
                    instance = new GameSdkFrameEntrance();
                }
            }
        }
        return instance;
    }

    /**
     * Null until SdkLogic has set up a channel, which is why every pass-through checks it first.
     */
    private static Channel channel() {
        return SdkLogic.getInstance().channel;
    }

    /**
     * Stores the activity before the channel sees onCreate.
     */
    public void onCreate(Activity activity, Bundle bundle) {
        SdkLogic.getInstance().activity = activity;
        if (channel() != null) channel().onCreate(activity, bundle);
    }

    public void sdkInit(Activity activity, SdkCallbackListener listener) {
        SdkLogic.getInstance().init(activity, listener);
    }

    /**
     * Replaces the stored activity, so login uses the one passed here.
     */
    public void sdkLogin(Activity activity) {
        SdkLogic.getInstance().activity = activity;
        SdkLogic.getInstance().login();
    }

    //switch account: the caller then logs in itself; only a logout the channel starts calls onLogout
    public void logout() {
        SdkLogic.getInstance().logout(false);
    }

    public void exit(Activity activity, int keyCode, KeyEvent event) {
        SdkLogic logic = SdkLogic.getInstance();
        // Only a channel that init started (login_mode 1) has a listener to report the exit to;
        // after a failed init there is no initEntity
        if (channel() != null && logic.initEntity != null && logic.initEntity.getLogin_mode() == 1) {
            channel().exit(activity, keyCode, event, logic.channelListener);
        } else if (logic.sdkConfig.showExitDialog) {
            logic.confirmExit(activity);
        } else {
            logic.callback.onExit();
        }
    }

    public void reportRoleInfo(RoleInfoBean roleInfo) {
        SdkLogic.getInstance().reportRoleInfo(roleInfo);
    }

    //create the order; RechargePayCallback takes the answer (official cashier or channel pay)
    public void payment(Activity activity, PayOrderInfoBean order) {
        SdkLogic logic = SdkLogic.getInstance();
        logic.activity = activity;
        // Without a login the game gets FAILED at once and no order request is sent.
        if (!logic.loggedIn) {
            logic.callback.onPayResult(new PayResult(PayResult.Type.FAILED, "请先登录"));
            return;
        }
        // LinkedHashMap keeps the parameters in the order they are put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", order.getAppId());
        params.put("cp_server_id", order.getCpServerId());
        params.put("cp_server_name", order.getCpServerName());
        params.put("cp_role_id", order.getCpRoleId());
        params.put("cp_role_name", order.getCpRoleName());
        params.put("cp_goods_name", order.getCpGoodsName());
        params.put("cp_goods_id", order.getCpGoodsId());
        params.put("order_money", order.getOrderMoney());
        params.put("cp_goods_desc", order.getCpGoodsDesc());
        params.put("cp_order_number", order.getCpOrderNumber());
        // SignInterceptor adds the device's own ext_info
        params.put("cp_ext_info", order.getExtInfo());
        params.put("request_time", order.getRequestTime());
        params.put("qcfx_sign", order.getCpSign());
        params.put("token", logic.loginEntity.getToken());
        // Null when no USER_ID was saved.
        params.put("user_id", AppStore.store.get("USER_ID"));
        // The request runs on the io scheduler. RechargePayCallback receives the answer on the
        // main thread.
        ApiClient.getInstance().createOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RechargePayCallback(logic, logic));
    }

    /**
     * These lifecycle pass-throughs do nothing before a channel exists.
     */
    public void onStart(Activity activity) {
        if (channel() != null) channel().onStart(activity);
    }

    public void onResume(Activity activity) {
        if (channel() != null) channel().onResume(activity);
    }

    public void onPause(Activity activity) {
        if (channel() != null) channel().onPause(activity);
    }

    public void onStop(Activity activity) {
        if (channel() != null) channel().onStop(activity);
    }

    public void onRestart(Activity activity) {
        if (channel() != null) channel().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        if (channel() != null) channel().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (channel() != null) channel().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channel() != null) channel().onActivityResult(activity, requestCode, resultCode, data);
    }
}
