package com.game.sdk;

import android.app.Activity;

import com.fendavel.tools.ApplicationInformationUtils;

/**
 * The notch-screen layer between the SDK extensions and the game's activity.
 */
public class GameSdkNotchActivity extends GameSdkExtendActivity {

    // No push SDK is in this app, so nothing is registered.
    public void initGetui() {
    }

    @Override
    public int getNotchHeight(Activity activity) {
        return ApplicationInformationUtils.getInstance().getNotchHeight(activity);
    }
}
