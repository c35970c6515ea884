package com.torsatro.qcfx.common.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Base of every channel adapter (see com.torsatro.gamesdk.channel.ChannelImpl). Lifecycle hooks
 * do nothing unless a channel needs them.
 */
public abstract class Channel {

    public Channel(Context context) {
    }

    public abstract void init(Activity activity, HashMap<String, Object> params, ChannelCallBackListener listener);

    public abstract void login(Activity activity, HashMap<String, Object> params, ChannelCallBackListener listener);

    public abstract void logout(Activity activity, ChannelCallBackListener listener);

    public abstract void pay(Activity activity, String orderJson, ChannelCallBackListener listener);

    public abstract void initChannel(String params);

    public abstract void reportRoleInfo(Activity activity, String roleJson, ChannelCallBackListener listener);

    public abstract void exit(Activity activity, int keyCode, KeyEvent event, ChannelCallBackListener listener);

    public abstract String getSdkPlatform(Context context);

    public abstract boolean isNeedUploadRealNameInfo();

    //the channel's extra parameters for a role report
    public String getRoleAdditionalParameters() {
        return "";
    }

    //the channel's splash image (a drawable name); null for none
    public String getSplashDrawable() {
        return null;
    }

    public boolean sdkIsLogOff(Activity activity) {
        return true;
    }

    //the server's check of the channel login
    public void loginVerified(boolean success, String otherParams) {
    }

    public void setChannelExtendParams(String params) {
    }

    //delete the account: done at once when the channel has no flow of its own
    public void sdkLogOff(Activity activity, String data, ChannelCallBackListener listener) {
        listener.onLogout();
    }

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
