package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Emulator checks: build properties, and the files or packages each emulator brand leaves.
 */
public class EmulatorUtils {

    /** Brand, then its marker files (starting with "/") and packages. */
    private static final String[][] SIMULATORS = {
            {"夜神", "/system/bin/nox-prop", "com.bignox.app"},
            {"雷电", "/system/bin/ldinit", "com.android.flysilkworm"},
            {"MuMu", "/system/bin/nemuVM-prop", "com.mumu.launcher"},
            {"逍遥", "/system/bin/microvirt-prop", "com.microvirt.launcher"},
            {"BlueStacks", "/data/.bluestacks.prop", "com.bluestacks.home"},
    };

    public static boolean isEmulator(Context context) {
        // Property checks come before knownSimulator, which touches files and the package manager.
        // Evaluation stops at the first hit.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.matches("goldfish|ranchu|vbox86")
                || "1".equals(PackageInfoUtils.getPropertyVal("ro.kernel.qemu"))
                || knownSimulator(context) != null;
    }

    /**
     * @return the emulator's brand, or the manufacturer for one not in the list
     */
    public static String getSimulatorName(Context context) {
        String name = knownSimulator(context);
        // On a device not in the list this is just the device's maker.
        return name != null ? name : Build.MANUFACTURER;
    }

    /**
     * An id kept in the emulator's shared folder, which every instance on one computer sees, so
     * several instances can be linked; made on the first call, "" where there is no such folder.
     */
    public static String fetchShareDirectoryIdentity(Context context) {
        // With no shared folder at this path the write throws and "" is returned.
        File file = new File("/mnt/shared/.multi_simulator_id");
        try {
            if (!file.exists()) {
                // The first instance to find no file writes a random UUID, and later instances
                // read the same one.
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            // Trimmed, so a trailing newline in the file does not change the id.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String knownSimulator(Context context) {
        // Table order decides which brand is reported when markers of two brands are present.
        for (String[] simulator : SIMULATORS) {
            // Index 0 is the brand, 1 its marker file, 2 its package.
            if (hasAny(context, simulator[1], simulator[2])) {
                return simulator[0];
            }
        }
        return null;
    }

    /**
     * True when any marker is there: a file (a path) or an installed package.
     */
    static boolean hasAny(Context context, String... markers) {
        for (String marker : markers) {
            // A leading "/" marks a file path; anything else is taken as a package name.
            if (marker.startsWith("/")) {
                if (new File(marker).exists()) {
                    return true;
                }
            } else {
                try {
                    // Throws when the package is absent, which moves on to the next marker.
                    context.getPackageManager().getPackageInfo(marker, 0);
                    return true;
                } catch (Exception e) {
                    // not installed
                }
            }
        }
        return false;
    }
}
