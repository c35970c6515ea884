/*
 * Sets up the SDK when the application process starts. It hands the application context to the
 * SdkLogic singleton, then loads configs, channel and domains in that order, logs a version
 * banner, and finally initializes AppStore.
 */
package com.torsatro.qcfx.sdk.app;

import android.util.Log;

import com.torsatro.gamesdk.channel.ChannelApplication;
import com.torsatro.qcfx.sdk.core.SdkLogic;
import com.torsatro.qcfx.sdk.immersive.AppStore;

public class QCFXApplication extends ChannelApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the context is already on the singleton when the loaders below run on it.
        SdkLogic.getInstance().appContext = this;
        SdkLogic.getInstance().loadConfigs();
        Log.d("QCFX_LOG","------------------------------------------------------------------------------");
        Log.d("QCFX_LOG","当前SDK版本：1.1.2_20250627");
        Log.d("QCFX_LOG","------------------------------------------------------------------------------");
        SdkLogic.getInstance().loadChannel(this);
        SdkLogic.getInstance().loadDomains();
        AppStore.init(this);
    }
}
