// Stand-in for the channel SDK com.kyzh.sdk2 (sign-in/billing): one local account, answers at once.
package com.kyzh.sdk2.init;

import android.app.Activity;
import android.text.TextUtils;

import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.UUID;

public class KyzhLib {
    public static final String ACCOUNT = "kyzh_local";
    private static boolean initialized;
    private static String token;
    private static LogoutListener changeAccountListener;
    private static boolean paid;

    public static void init(Activity activity, String appId, String loginKey, String payKey,
                            boolean landscape, boolean debug, InitListener listener) {
        initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(payKey);
        if (initialized) {
            listener.success();
        } else {
            listener.error();
        }
    }

    public static void setChangeAmountListener(LogoutListener listener) {
        changeAccountListener = listener;
    }

    //logs in the local account, with a new token each time
    public static void startLogin(AccountListener listener) {
        if (!initialized) {
            listener.error("未初始化");
            return;
        }
        token = UUID.randomUUID().toString().replace("-", "");
        listener.success(token, ACCOUNT);
    }

    public static void logOut(LogoutListener listener) {
        if (token == null) {
            listener.error("未登录");
            return;
        }
        token = null;
        listener.success();
    }

    //the bill stays unpaid unless a test sets it paid
    public static void startPay(Activity activity, String cpOrderId, String serverId, String amount,
                                String charid, String extinfo, PayListener listener) {
        if (token == null) {
            listener.error("未登录");
        } else if (paid) {
            listener.success(cpOrderId);
        } else {
            listener.error("未支付");
        }
    }

    public static void pushRoleInfo(String roleName, String charId, String level, String power,
                                    String serverId, String serverName, GuestLoginListener listener) {
        if (token == null) {
            listener.error("未登录");
        } else {
            listener.success();
        }
    }

    /** Plays the user choosing "switch account" in the channel's own menu. */
    public static void switchAccount() {
        token = null;
        if (changeAccountListener != null) {
            changeAccountListener.success();
        }
    }

    /** For a test only: the next payments count as paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
