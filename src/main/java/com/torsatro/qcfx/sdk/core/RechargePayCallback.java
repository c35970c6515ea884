/*
 * Acts on the server's reply to a recharge order. The reply data is re-serialized to JSON, and its
 * recharge_type picks the route. A value of 2 opens PaymentFragment with that JSON under
 * "paramsJson"; any other value hands the JSON to the channel's pay with the SDK's channel
 * listener. A failure reaches the game as a FAILED PayResult.
 */
package com.torsatro.qcfx.sdk.core;

import android.app.DialogFragment;
import android.os.Bundle;

import com.google.gson.Gson;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.GsonUtils;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;

public class RechargePayCallback extends HttpObserver<Object> {
    public final SdkLogic logic;


    @Override
    public void onFailure(String message, boolean isSystemError) {
        logic.callback.onPayResult(new PayResult(PayResult.Type.FAILED, message));
    }

    @Override
    public void onSuccess(BaseHttpResult<Object> result) {
        if (result != null) {
            final String json = new Gson().toJson(result.getData());
            // A missing or non-numeric recharge_type makes parseInt throw here.
            int recharge_type = Integer.parseInt(GsonUtils.getValue(json, "recharge_type"));
            if (recharge_type == 2) {
                DialogFragment fragment = new PaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("paramsJson", json);
                fragment.setArguments(bundle);
                logic.showDialog(fragment, false, false);
            } else {
                // With no channel set, a type other than 2 gets no pay call and no result.
                if (logic.channel != null)
                    logic.channel.pay(logic.activity, json, logic.channelListener);
            }



        }
    }

    public RechargePayCallback(SdkLogic logic, BaseRequest req) {
        super(req);
        this.logic = logic;
    }
}
