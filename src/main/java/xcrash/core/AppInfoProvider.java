package xcrash.core;

import android.app.Application;

/**
 * The app version written into crash logs.
 */
public class AppInfoProvider {

    public static String getAppInfo(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
