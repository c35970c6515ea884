// Stand-in for the multi-channel core's request callback.
package com.belvazo.msdk.api;

public interface MRequestCallBack {
    void onRequestSuccess(String resData);

    void onRequestError(String msg);
}
