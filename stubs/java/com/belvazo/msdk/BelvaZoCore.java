// Stand-in for the multi-channel login/pay core: reads its settings asset, creates the XinQingXin
// plugin and drives it; the rest is kept or answered plainly.
package com.belvazo.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvazo.msdk.api.BusinessParameters;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Platform;
import com.belvazo.msdk.api.sdk.XinQingXin;
import com.belvazo.msdk.api.tool.IScreenshotListener;
import com.sq.diagnostic.assistant.other.IBusinessParameters;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class BelvaZoCore {
    private static final String TAG = "BelvaZoCore";
    private static final BelvaZoCore instance = new BelvaZoCore();
    /** The plugin, once init has made it. */
    public Platform platform;
    private SQAppConfig config;
    private String ageIcon;
    /** Kept listeners: a test plays the host by firing them. */
    public SQResultListener switchAccountListener;
    public SQResultListener authResultListener;
    public SQResultListener liveshowDestroyCallback;
    public SQResultListener liveshowVoiceChangeCallback;
    public IScreenshotListener screenshotListener;

    public static BelvaZoCore getInstance() {
        return instance;
    }

    public static void sendLog(String msg) {
        Log.d(TAG, msg);
    }

    /** Settings from assets/belvazo_config.properties, then the plugin is made and inited. */
    public void init(Context context, String appkey, final SQResultListener listener) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("belvazo_config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            Log.e(TAG, "belvazo_config.properties", e);
        }
        config = new SQAppConfig(settings.getProperty("gameid", ""), settings.getProperty("partner", ""),
                settings.getProperty("referer", ""));
        ageIcon = settings.getProperty("age_appropriate_icon", "");
        diagnostic(new BusinessParameters(context));
        final Handler main = new Handler(Looper.getMainLooper());
        platform = new XinQingXin(context, new InitBean(config), new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailture(final int code, final String msg) {
                // later: the game may init again from its onFailture
                main.post(() -> listener.onFailture(code, msg));
            }
        });
        platform.init();
    }

    /** The diagnostic part reads the game's parameters once. */
    private void diagnostic(IBusinessParameters parameters) {
        Log.d(TAG, "diagnostic: " + parameters.getGid() + "|" + parameters.getPid() + " "
                + parameters.getPackageName() + " " + parameters.getVersionName() + " " + parameters.getNetworkType());
    }

    public SQAppConfig getAppConfig() {
        return config;
    }

    public void login(Context context, SQResultListener listener) {
        if (platform != null) platform.login(context, listener);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        if (platform != null) platform.changeAccount(context, listener);
    }

    public void showExitDailog(Context context, SQResultListener listener) {
        if (platform != null) platform.logout(context, listener);
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        Platform.back2GameListener = listener;
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void creatRoleInfo(HashMap<String, String> roleInfo) {
        if (platform != null) platform.creatRoleInfo(roleInfo);
    }

    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        if (platform != null) platform.submitRoleInfo(roleInfo);
    }

    public void upgradeRoleInfo(HashMap<String, String> roleInfo) {
        if (platform != null) platform.upgradeRoleInfo(roleInfo);
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
                    String drid, String drname, int drlevel, float dmoney, int dradio, SQResultListener listener) {
        if (platform != null) {
            platform.pay(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, listener);
        }
    }

    /** age_appropriate_icon: the code in the settings; authResultCheck: kept; showAgeAppropriate: nothing shown. */
    public void performFeature(Context context, String type, Object data, SQResultListener listener) {
        if ("age_appropriate_icon".equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString(type, ageIcon);
            listener.onSuccess(bundle);
        } else if ("authResultCheck".equals(type)) {
            authResultListener = listener;
        }
    }

    public void showUAgreement(Context context) {
        Log.d(TAG, "showUAgreement");
    }

    public void showSQWebDialog(String url) {
        Log.d(TAG, "showSQWebDialog " + url);
    }

    public void setLiveshowDestroyCallback(SQResultListener listener) {
        liveshowDestroyCallback = listener;
    }

    public void setLiveshowVoiceChangeCallback(SQResultListener listener) {
        liveshowVoiceChangeCallback = listener;
    }

    public void joinLiveshowRoom(Context context, SQResultListener listener) {
        listener.onSuccess(new Bundle());
    }

    /** Leaving closes the room. */
    public void leaveLiveshowRoom(Context context, SQResultListener listener) {
        listener.onSuccess(new Bundle());
        if (liveshowDestroyCallback != null) liveshowDestroyCallback.onSuccess(new Bundle());
    }

    public void onStart() {
        if (platform != null) platform.onStart();
    }

    public void onRestart() {
        if (platform != null) platform.onRestart();
    }

    public void onResume() {
        if (platform != null) platform.onResume();
    }

    public void onPause() {
        if (platform != null) platform.onPause();
    }

    public void onStop() {
        if (platform != null) platform.onStop();
    }

    public void onDestroy() {
        if (platform != null) platform.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (platform != null) platform.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) platform.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }

    public Resources getResources(Resources base) {
        return base;
    }

    public ClassLoader getClassLoader(ClassLoader base) {
        return base;
    }
}
