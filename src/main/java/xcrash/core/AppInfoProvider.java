package xcrash.core;

import android.app.Application;

import com.fendavel.tools.utils.SyStemDataUtils;

/**
 * The app version written into crash logs.
 */
public class AppInfoProvider {

    public static String getAppInfo(Application application) {
        // Only the version name is logged, not the version code.
        return SyStemDataUtils.getVersionName(application);
    }
}
