/*
 * Obtains the OAID through the older MdidSdkHelper InitSdk(context, log flag, listener) call and
 * stores it in the OaidOperateUtils singleton. getDeviceIds makes that call with logging on and
 * this object as the listener, and only logs the return code. The SDK then calls OnSupport, which
 * passes the OAID to the listener built in the constructor, or an empty string when the OAID is
 * null or empty.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * OAID1.0版本的获取方法，1.0.22和1.0.25都在里面；
 */
public class MiitHelper22 implements IIdentifierListener, IMiitHelper {

    /**
     * Built in the constructor around the given context; OnSupport reports through it.
     */
    private AppIdsUpdater _listener;

    public MiitHelper22(Context context) {
        _listener = new AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid) {
                // 获取到oaid，存储在本地即可；
                OaidOperateUtils.getInstance(context).setOaid(oaid);
                Log.d("TaldaLiaSDK--", "回调获得Oaid22/25值为：" + oaid);
            }
        };
    }

    private int DirectCall(Context context) {
        return 0;
    }

    private int CallFromReflect(Context context) {
        // The result code is only logged by getDeviceIds; OnSupport does the delivery.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            Log.d("TaldaLiaSDK--", "当前_spplier为空");
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        if (_listener != null) {
            if (oaid == null || oaid.isEmpty()) {
                _listener.OnIdsAvalid("");
            } else {
                _listener.OnIdsAvalid(oaid);
            }
        }
    }

    public void getDeviceIds(Context context) {
        final int code = CallFromReflect(context);
        Log.d(getClass().getSimpleName(), "return value: " + code);
    }

    @Override
    public String getOaid() {
        // Returns null; the OAID is read from OaidOperateUtils instead.
        return null;
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
