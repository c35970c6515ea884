/*
 * Application subclass that runs the parent's attachBaseContext and then passes the same base
 * context to IdsHelper; onCreate only defers to the parent.
 */
package com.belvazo.msdk.application;

import android.content.Context;

import com.draletec.IdsHelper;
import com.torsatro.qcfx.sdk.app.QCFXApplication;

public class QingXinApplication extends QCFXApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
