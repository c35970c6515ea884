package com.torsatro.qcfx.sdk.core;

import android.app.Activity;
import android.provider.Settings;

import com.github.gzuliyujiang.oaid.IGetter;

/**
 * The OAID answer (or its absence) starts the device report and then the update check.
 */
public class OaidCallback implements IGetter {
    public final SdkLogic logic;
    public final Activity activity;

    public OaidCallback(SdkLogic logic, Activity activity) {
        this.logic = logic;
        this.activity = activity;
    }

    @Override
    public void onOAIDGetComplete(String oaid) {
        // The first argument is always passed empty. ANDROID_ID is read here and sent along with
        // the OAID.
        SdkLogic.requestDataReport(logic, activity, "", oaid,
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    public void onOAIDGetError(Exception error) {
        // A failed OAID lookup still sends the report with an empty OAID, so the update check
        // still runs.
        onOAIDGetComplete("");
    }
}
