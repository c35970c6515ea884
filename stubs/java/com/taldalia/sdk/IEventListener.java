package com.taldalia.sdk;

import android.content.Context;

/** Stand-in for the TaldaLia host SDK's event listener. */
public interface IEventListener {
    void onEvent(Context context, int event, boolean result, String message, Object data);
}
