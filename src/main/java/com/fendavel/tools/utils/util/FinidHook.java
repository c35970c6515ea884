package com.fendavel.tools.utils.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Hook framework checks (Xposed, Substrate, Frida).
 */
public class FinidHook {

    public static boolean isHook(Context context) {
        // Either an installed manager package or a matching library in this process is enough.
        return EmulatorUtils.hasAny(context, "de.robv.android.xposed.installer", "org.lsposed.manager",
                "com.saurik.substrate") || mapsContain("XposedBridge", "substrate", "frida");
    }

    /**
     * True when a library mapped into this process has any of the words in its line.
     */
    static boolean mapsContain(String... words) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                for (String word : words) {
                    // Plain case-sensitive substring match. An unreadable maps file counts as
                    // nothing found.
                    if (line.contains(word)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // unreadable: nothing found
        }
        return false;
    }
}
