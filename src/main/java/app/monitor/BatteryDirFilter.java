/*
 * Accepts only directories whose name contains "battery" or "Battery"; other casings such as
 * "BATTERY" are rejected.
 */
package app.monitor;

import java.io.File;
import java.io.FileFilter;

public final class BatteryDirFilter implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
        return pathname.isDirectory() && (pathname.getName().contains("battery") || pathname.getName().contains("Battery"));
    }
}
