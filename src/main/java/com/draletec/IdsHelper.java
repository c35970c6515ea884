/*
 * Requests the device's AAID, OAID and VAID through MdidSdkHelper and hands them to a
 * caller-supplied callback. getId stores the callback and then starts the SDK with this object as
 * its listener. The SDK later calls OnSupport, which packs the three ids into an IdsBean and
 * forwards it. On Android 6.0 (API 23) and below, getId logs and returns early. The callback field
 * is shared state, so each getId call replaces it and only the latest caller is notified.
 */
package com.draletec;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class IdsHelper implements IIdentifierListener {

    private static String TAG = "oaid";
    private CallBack mCallBack;

    public static void attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // android 6及6.0以下，不能调用oaid获取
            Log.d(TAG, "android版本6以下，不执行oaid获取");
            return;
        }

    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // The isSupport flag is ignored and the supplier's own isSupported() decides; a null
        // supplier or an unsupported device ends here silently, so the callback is never invoked.
        if (idSupplier == null || !idSupplier.isSupported()) {
            return;
        }
        IdsBean idsBean = new IdsBean(idSupplier.getAAID(),
                idSupplier.getOAID(), idSupplier.getVAID());
        // The callback can be null if getId was passed null.
        if (mCallBack != null) {
            mCallBack.OnOAIDAvalid(idsBean);
        }
    }


    /**
     * 调用并获取oaid
     *
     * @param context
     * @param callBack
     */
    public void getId(Context context, CallBack callBack) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // android 6及6.0以下，不能调用oaid获取
            Log.d(TAG, "android版本6以下，不执行oaid获取");
            return;
        }
        // Stored before InitSdk so that a result delivered during or after the call, possibly on a
        // worker thread, finds the callback.
        mCallBack = callBack;
        // The return code only chooses a log message; no code reaches the callback, so the caller
        // hears only about a successful result.
        int sdkStartCode = MdidSdkHelper.InitSdk(context, true, this);
        if (sdkStartCode == 1008612) { //不支持的设备
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT");
        } else if (sdkStartCode == 1008613) { //加载配置文件出错
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_LOAD_CONFIGFILE");
        } else if (sdkStartCode == 1008611) { //不支持的设备厂商
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT");
        } else if (sdkStartCode == 1008614) { //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_RESULT_DELAY");
        } else if (sdkStartCode == 1008615) { //反射调用出错
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_HELPER_CALL_ERROR");
        }
    }


    public interface CallBack {
        void OnOAIDAvalid(IdsBean idsBean);
    }
}
