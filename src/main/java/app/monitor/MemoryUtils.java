/*
 * Reads memory figures for the device and the current process, in bytes. Total memory and virtual
 * size are parsed from the kernel's /proc text files, while proportional set size comes from the
 * Android debug APIs. When reading fails, the readers print the error and return 0 instead of
 * throwing.
 */
package app.monitor;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

public final class MemoryUtils {

    public static MemoryUtils instance = null;

    public static MemoryUtils getInstance() {
        if (instance == null) {
            synchronized (MemoryUtils.class) {
                if (instance == null) {
                    instance = new MemoryUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Reads only the first line of /proc/meminfo, which on Linux is the MemTotal line; "MemTotal:
     * 3809036 kB" splits on whitespace into ["MemTotal:", "3809036", "kB"], taking 3809036.
     */
    public static long getTotalMemory() {
        float f = 0.0f;
        String queryTotal = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            queryTotal = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (queryTotal != null) {
            f = Float.valueOf(queryTotal).floatValue();
        }
        // The cast binds before the multiply, so the kB value is truncated to a whole number and
        // then converted to bytes in long: 3809036.0 gives 3900452864.
        return (long) f * 1024;
    }

    /**
     * Scans every line of /proc/self/status for VmSize, which is given in kB, and converts it to
     * bytes; if the line is absent the result stays 0.
     */
    public static float getVirtualMemory() {
        float f = 0.0f;
        try {
            FileReader fileReader = new FileReader("/proc/self/status");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.startsWith("VmSize:")) {
                    String[] cols = readLine.split("\\s+");
                    if (cols.length > 1) {
                        // kB to bytes: 2048 becomes 2097152.0.
                        f = Float.parseFloat(cols[1]) * 1024.0f;
                    }
                }
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public static float getProcessPss(ActivityManager activityManager) {
        Debug.MemoryInfo memoryInfo;
        try {
            // Above Android 9 the current process is read directly through Debug; up to Android 9
            // ActivityManager is queried with this process's own pid.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            } else {
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                // A null or empty result leaves memoryInfo null, which becomes a PSS of 0.
                memoryInfo = (memoryInfos == null || memoryInfos.length <= 0) ? null : memoryInfos[0];
            }
            int totalPss = memoryInfo != null ? memoryInfo.getTotalPss() : 0;
            // Total PSS is in kB; the multiply is done in long, so it does not overflow above 2 GB.
            return Math.abs((float) (totalPss >= 0 ? totalPss * 1024L : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }
}
