// Stand-in for the multi-channel core's result listener.
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
