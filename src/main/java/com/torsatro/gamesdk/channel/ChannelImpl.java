/*
 * Adapts the Kyzh game SDK (KyzhLib) to the Channel base class. Each Channel operation forwards to
 * a KyzhLib call and turns the SDK listener's result into a ChannelCallBackListener event. init
 * must run first, because it reads the app keys, initialises KyzhLib and stores the listener that
 * later callbacks use. login, logout, pay and reportRoleInfo report through that stored listener
 * and ignore the listener argument they receive. The lifecycle overrides only delegate to Channel
 * and log.
 */
package com.torsatro.gamesdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;
import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.FileUtils;
import com.torsatro.qcfx.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelImpl extends Channel {

    private static final String TAG = "中科星宸";
    /**
     * The three keys are filled by init from qcfx_channel_params.json; they stay null if the asset
     * or a key is missing and are then passed to KyzhLib.init as null.
     */
    private String APP_ID;
    private String LOGIN_KEY;
    private String PAY_KEY;


    public ChannelImpl(Context context) {
        super(context);
    }

    /**
     * Set only by init; the other operations report through this field, so they need init to have
     * run first.
     */
    private ChannelCallBackListener mChannelCallBackListener;

    @Override
    public void init(Activity activity, HashMap<String, Object> hashMap, ChannelCallBackListener channelCallBackListener) {
        mChannelCallBackListener = channelCallBackListener;
        try {
            JSONObject json = FileUtils.readAssetAsJson(activity, "qcfx_channel_params.json");

            APP_ID = json.getString("APP_ID");
            LOGIN_KEY = json.getString("LOGIN_KEY");
            PAY_KEY = json.getString("PAY_KEY");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "JSONException: qcfx_channel_params.json", Toast.LENGTH_SHORT).show();
        }
        KyzhLib.init(activity, APP_ID, LOGIN_KEY, PAY_KEY, true, true, new InitListener() {
            @Override
            public void success() {
                mChannelCallBackListener.onInitResult(true, "");
                // This listener is registered only after a successful init; its success forwards
                // onLogout, and its errors are only logged.
                KyzhLib.setChangeAmountListener(new LogoutListener() {
                    @Override
                    public void success() {
                        Log.e("TAG", "success: ");
                        mChannelCallBackListener.onLogout();
                    }

                    @Override
                    public void error(String s) {
                        Log.e("TAG", "success: ");
                    }
                });
            }

            @Override
            public void error() {
                mChannelCallBackListener.onInitResult(false, "初始化失败");
            }
        });
    }

    @Override
    public void login(Activity activity, HashMap<String, Object> hashMap, ChannelCallBackListener channelCallBackListener) {
        // The activity, hashMap and listener arguments are unused, and the result goes to the
        // listener stored by init.
        KyzhLib.startLogin(new AccountListener() {
            @Override
            public void success(String token, String account) {
                Log.e("success: ", token + "   " + account);
                // The SDK token is wrapped as a JSON object, so token "abc" becomes
                // {"token":"abc"}, while the account value is only logged.
                Map<String, String> tokenMap = new HashMap<>();
                tokenMap.put("token", token);
                Map<String, String> valueMap = new HashMap<>();
                // The same fixed pairs, type "1" and value "18", accompany every successful login
                // whatever the account.
                valueMap.put("type", "1");
                valueMap.put("value", "18");
                mChannelCallBackListener.onLoginResult(new LoginResult(
                        GsonUtils.toJson(tokenMap),
                        valueMap));
            }

            @Override
            public void error(String s) {
                Log.e("success: ", s);
                // The one-argument LoginResult carries the SDK's error text as a failed login.
                mChannelCallBackListener.onLoginResult(new LoginResult(s));
            }
        });
    }

    @Override
    public void logout(Activity activity, ChannelCallBackListener channelCallBackListener) {
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
                Log.e("TAG", "success: ");
                mChannelCallBackListener.onLogout();
            }

            // Logout failures are dropped, so the caller gets no event at all.
            @Override
            public void error(String s) {

            }
        });
    }

    @Override
    public void pay(Activity activity, String orderJson, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "pay: ");
        // orderJson is mapped by Gson onto OrderJsonBean, whose fields are passed to startPay in
        // the SDK's order: order id, server, amount, character id and extra info.
        OrderJsonBean bean = new Gson().fromJson(orderJson,OrderJsonBean.class);
        KyzhLib.startPay(activity, bean.getCpOrderId(), bean.getServerId(), bean.getAmount(),bean.getCharid(), bean.getExtinfo(), new PayListener() {
            @Override
            public void success(String s) {
                // The SDK's success string is discarded, while on failure its message goes into
                // the PayResult.
                mChannelCallBackListener.onPayResult(new PayResult(PayResult.Type.SUCCESS));
            }

            @Override
            public void error(String s) {
                mChannelCallBackListener.onPayResult(new PayResult(PayResult.Type.FAILED,s));
            }
        });
    }

    /**
     * No-op; this channel takes its parameters from the asset file in init instead.
     */
    @Override
    public void initChannel(String params) {

    }

    @Override
    public void reportRoleInfo(Activity activity, String roleJson, ChannelCallBackListener channelCallBackListener) {
        Log.d(TAG, "reportRoleInfo: ");
        // roleJson is mapped onto RoleInfoJsonBean, and its fields are passed positionally to
        // pushRoleInfo.
        RoleInfoJsonBean bean = new Gson().fromJson(roleJson,RoleInfoJsonBean.class);
        //上报角色信息
        KyzhLib.pushRoleInfo(bean.getRoleName(), bean.getCharId(),bean.getLevel(),
                bean.getPower(), bean.getServerId(), bean.getServerName(), new GuestLoginListener() {
                    @Override
                    public void success() {
                        mChannelCallBackListener.onReportRoleInfo(true,"");
                    }

                    @Override
                    public void error(String s) {
                        // The SDK error text is dropped, and failure is reported with an empty
                        // message.
                        mChannelCallBackListener.onReportRoleInfo(false,"");
                    }
                });
    }

    @Override
    public void exit(Activity activity,int keyCode,KeyEvent keyEvent,ChannelCallBackListener channelCallBackListener) {
        // keyCode and keyEvent are ignored, and onExit fires at once with no SDK exit dialog.
        mChannelCallBackListener.onExit();
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.d(TAG, "onStart: ");
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        Log.d(TAG, "onRestart: ");
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public boolean isNeedUploadRealNameInfo() {
        // Tells the Channel caller that this channel needs no real-name information uploaded.
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public String getSdkPlatform(Context context) {
        // Fixed platform identifier that the Channel layer receives for this SDK.
        return "zhongkexingchen1";
    }
}
