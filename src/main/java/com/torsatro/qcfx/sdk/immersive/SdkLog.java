package com.torsatro.qcfx.sdk.immersive;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torsatro.qcfx.sdk.core.SdkLogic;

/**
 * Toasts for the user, from any thread.
 */
public class SdkLog {

    //duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG
    public static void toast(final String msg, final int duration) {
        // Posting to the main looper lets any thread call this, since the toast must be shown
        // there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkLogic.getInstance().appContext, msg, duration).show();
            }
        });
    }
}
