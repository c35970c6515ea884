package com.fendavel.tools.utils.util;

/**
 * An installed app, as PackageInfoUtils lists it.
 */
public class AppInfo {
    public String label;
    public String package_name;
    /**
     * Both times are milliseconds since the epoch.
     */
    public long firstInstallTime;
    public long lastUpdateTime;

    @Override
    public String toString() {
        return "{label=" + label + ", package_name=" + package_name + ", firstInstallTime=" + firstInstallTime
                + ", lastUpdateTime=" + lastUpdateTime + "}";
    }
}
