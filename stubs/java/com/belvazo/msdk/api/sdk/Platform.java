// Stand-in for the multi-channel core's plugin base: keeps what a plugin reads, guards login, keeps the
// role and user values, makes the pay order and answers the login check.
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.utils.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Platform {
    /** Set by BelvaZoCore.setBackToGameLoginListener, also before any plugin exists. */
    public static SQResultListener back2GameListener;
    protected final Context context;
    protected final InitBean init;
    protected final SQResultListener initListener;
    protected final MRequestManager requestManager = new MRequestManager();
    protected boolean upingData25g;
    protected String pdata;

    public Platform(Context context, InitBean init, SQResultListener initListener) {
        this.context = context;
        this.init = init;
        this.initListener = initListener;
    }

    /** The core's init step. */
    public void init() {
        initPlatform();
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener listener);

    protected abstract void payPlatform(Context context, String orderId, String productName, String currencyName,
                                        String serverId, String serverName, String extend, String roleId,
                                        String roleName, int roleLevel, float money, int ratio, String orderInfo,
                                        String pparam, SQResultListener listener);

    public void login(Context context, SQResultListener listener) {
        // a login already under way
        if (upingData25g) {
            return;
        }
        upingData25g = true;
        loginPlatform(listener);
    }

    public void changeAccount(Context context, SQResultListener listener) {
    }

    public void logout(Context context, SQResultListener listener) {
    }

    public void creatRoleInfo(HashMap<String, String> roleInfo) {
        keepRole(roleInfo);
    }

    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        keepRole(roleInfo);
    }

    public void upgradeRoleInfo(HashMap<String, String> roleInfo) {
        keepRole(roleInfo);
    }

    private void keepRole(HashMap<String, String> roleInfo) {
        SharedPreferences.Editor store = MultiSDKUtils.store(context).edit();
        for (String key : new String[]{"serverId", "serverName", "roleId", "roleName"}) {
            store.putString(key, roleInfo.get(key));
        }
        store.apply();
    }

    /** The core's order: a number of its own, and the channel's order signed with the app's SERVER_KEY. */
    public void pay(Context context, String orderId, String productName, String currencyName, String serverId,
                    String serverName, String extend, String roleId, String roleName, int roleLevel, float money,
                    int ratio, SQResultListener listener) {
        LinkedHashMap<String, String> order = new LinkedHashMap<>();
        order.put("cpServerId", serverId);
        order.put("cpServerName", serverName);
        order.put("cpRoleId", roleId);
        order.put("cpRoleName", roleName);
        order.put("cpGoodsName", productName);
        order.put("orderMoney", String.valueOf(money));
        order.put("cpOrderNumber", orderId);
        order.put("extInfo", extend);
        order.put("requestTime", String.valueOf(System.currentTimeMillis()));
        StringBuilder sign = new StringBuilder();
        for (String value : order.values()) {
            sign.append(value);
        }
        try {
            sign.append(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("SERVER_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        order.put("cpSign", Util.md5(sign.toString()));
        String pparam = "{\"pparam\":" + new JSONObject(order) + "}";
        payPlatform(context, "BZ" + System.currentTimeMillis(), productName, currencyName, serverId, serverName,
                extend, roleId, roleName, roleLevel, money, ratio, pdata, pparam, listener);
    }

    /** The login server's answer: the user is kept, the game gets the session token, gid and pid. */
    protected void loginSuccessCallBack(String resData, SQResultListener listener) {
        try {
            JSONObject user = new JSONObject(resData);
            MultiSDKUtils.store(context).edit().putString("userid", user.getString("uid"))
                    .putString("username", user.getString("uname")).apply();
            Bundle bundle = new Bundle();
            bundle.putString("token", user.getString("token"));
            bundle.putString("gid", init.config.getGameid());
            bundle.putString("pid", init.config.getPartner());
            listener.onSuccess(bundle);
        } catch (JSONException e) {
            listener.onFailture(203, "登录数据错误");
        }
    }

    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
