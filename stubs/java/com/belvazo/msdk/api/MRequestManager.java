// Stand-in for the multi-channel core's request manager: answers as the core's login server would.
package com.belvazo.msdk.api;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MRequestManager {

    /** Checks a channel login (pdata: the channel's uid) and opens a session of the core for that user. */
    public void verifyTokenRequst(String pdata, String ptoken, MRequestCallBack callBack, boolean showDialog) {
        if (TextUtils.isEmpty(ptoken)) {
            callBack.onRequestError("登录验证失败：token为空");
            return;
        }
        try {
            String uid = new JSONObject(pdata).getString("uid");
            callBack.onRequestSuccess(new JSONObject().put("uid", uid).put("uname", "qingxin_" + uid)
                    .put("token", UUID.randomUUID().toString().replace("-", "")).toString());
        } catch (JSONException e) {
            callBack.onRequestError("登录验证失败：" + e.getMessage());
        }
    }
}
