/*
 * Samples device health figures: the used share of memory, this process's share of CPU time, and a
 * thermal zone temperature. Memory and temperature are static one-shot reads of /proc/meminfo,
 * ActivityManager and /sys/class/thermal. CPU usage is an instance method that keeps state. On
 * Android O and later it parses one run of top. On older releases it keeps /proc/stat and the
 * process's own stat file open between calls and reports the share of total CPU ticks this process
 * used since the previous call. Failures caught along the way print a stack trace and fall back to
 * 0.
 */
package app.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SystemMonitor {
    /**
     * Shared monitor, created lazily by getInstance; the CPU baseline and open files below live on
     * this object, so callers must reuse it for successive getCpuUsage calls to mean anything.
     */
    public static SystemMonitor instance = null;
    /**
     * CPU ticks (utime plus stime) of this process at the previous sample on the pre-O path; null
     * until the first sample.
     */
    public Long prevProcessTime;
    /**
     * Sum of the system-wide CPU counters at the previous sample; set and cleared together with
     * prevProcessTime.
     */
    public Long prevTotalTime;
    /**
     * Opened on the first pre-O getCpuUsage call and kept open, then rewound on each later call.
     */
    public RandomAccessFile procStatFile;
    public RandomAccessFile procSelfStatFile;

    /**
     * The null check is repeated inside the class lock so that two threads arriving together do
     * not both construct a monitor.
     */
    public static SystemMonitor getInstance() {
        if (instance == null) {
            synchronized (SystemMonitor.class) {
                if (instance == null) {
                    instance = new SystemMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Opens nothing; the stat files are opened on the first getCpuUsage call below Android O.
     */
    public SystemMonitor() {
        SystemClock.uptimeMillis();
        File file = new File("/proc/" + android.os.Process.myPid() + "/stat");
    }

    /**
     * Returns (MemTotal minus available) as a percent of MemTotal, i.e. the used share. Example:
     * 4000000 kB total and 1000000 kB available gives 75.0.
     */
    public static float getMemoryUsage(Context context) {
        long totalKb;
        String line;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            // Only the first line is read, which on Linux is the MemTotal line, for example
            // "MemTotal:        4000000 kB".
            line = br.readLine();
            String memTotalLine = line.substring(line.indexOf("MemTotal:"));
            br.close();
            // Stripping every non-digit run turns "MemTotal:  4000000 kB" into "4000000", the size
            // in kB.
            String digits = memTotalLine.replaceAll("\\D+", "");
            totalKb = Integer.parseInt(digits);
        } catch (IOException e) {
            e.printStackTrace();
            totalKb = 0;
        }
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // availMem is in bytes, so dividing by 1024 puts it in kB to match MemTotal from
        // /proc/meminfo.
        long mem = memInfo.availMem / 1024;
        long memTotal = totalKb;
        long memAvailable = mem;
        long usedMemory = memTotal - memAvailable;
        return ((float) usedMemory) / ((float) memTotal) * 100.0f;
    }

    public final float getCpuUsage() {
        float f;
        // From Android O the top command is used instead of reading /proc/stat directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BufferedReader reader = null;
            Process process = null;
            try {
                try {
                    process = Runtime.getRuntime().exec("top -n 1");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = "";
                    // Stays -1 until a header line naming the CPU column has been seen, so data
                    // rows before the header are ignored.
                    int index = -1;
                    while (true) {
                        String readLine = reader.readLine();
                        line = readLine;
                        if (readLine == null) {
                            break;
                        }
                        String line2 = line.trim();
                        if (!TextUtils.isEmpty(line2)) {
                            // the header line tells which column holds the CPU value
                            int tempIndex = findCpuColumn(line2);
                            if (tempIndex != -1) {
                                index = tempIndex;
                            } else if (line2.startsWith(android.os.Process.myPid() + " ") && index != -1) {
                                String[] split = line2.split("\\s+");
                                // Rows too short to reach the CPU column are skipped and scanning
                                // continues.
                                if (split.length <= index) {
                                    continue;
                                } else {
                                    String cpu = split[index];
                                    if (cpu.endsWith("%")) {
                                        cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                                    }
                                    float cpuValue = Float.parseFloat(cpu);
                                    int cpuCoresNum = Runtime.getRuntime().availableProcessors();
                                    // Dividing by the core count scales top's figure to the whole
                                    // device: 40 on a 4-core device gives 10.0.
                                    f = cpuValue / cpuCoresNum;
                                    return f;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached when top's output ends without a row for this process, or after an
                // IOException.
                return 0.0f;
            } finally {
                if (process != null) {
                    // The top process is destroyed on every exit path, including the early return
                    // with a value.
                    process.destroy();
                }
            }
        }
        try {
            if (this.procStatFile == null || this.procSelfStatFile == null) {
                this.procStatFile = new RandomAccessFile("/proc/stat", "r");
                this.procSelfStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            } else {
                // Rewinding makes the next readLine return fresh counters, since procfs builds the
                // file content at read time.
                this.procStatFile.seek(0L);
                this.procSelfStatFile.seek(0L);
            }
            String cpuLine = this.procStatFile.readLine();
            String procLine = this.procSelfStatFile.readLine();
            // The first line of /proc/stat starts with "cpu" and two spaces, so split(" ") leaves
            // an empty token at index 1; indices 2 to 8 are user, nice, system, idle, iowait, irq
            // and softirq.
            String[] cpuInfoArr = cpuLine.split(" ");
            String[] procInfoArr = procLine.split(" ");
            long cpuTime = Long.parseLong(cpuInfoArr[2]) + Long.parseLong(cpuInfoArr[3]) + Long.parseLong(cpuInfoArr[4]) + Long.parseLong(cpuInfoArr[5]) + Long.parseLong(cpuInfoArr[6]) + Long.parseLong(cpuInfoArr[7]) + Long.parseLong(cpuInfoArr[8]);
            // Indices 13 and 14 are utime and stime, fields 14 and 15 of /proc/<pid>/stat in
            // 1-based numbering.
            long processTime = Long.parseLong(procInfoArr[13]) + Long.parseLong(procInfoArr[14]);
            // the first sample only sets the baseline
            if (this.prevTotalTime == null && this.prevProcessTime == null) {
                this.prevTotalTime = Long.valueOf(cpuTime);
                this.prevProcessTime = Long.valueOf(processTime);
                return 0.0f;
            }
            // Share of the elapsed total ticks spent in this process: 30 process ticks over 600
            // total ticks gives 5.0.
            f = (((float) (processTime - this.prevProcessTime.longValue())) / ((float) (cpuTime - this.prevTotalTime.longValue()))) * 100.0f;
            // The new counters become the baseline for the next call.
            this.prevTotalTime = Long.valueOf(cpuTime);
            this.prevProcessTime = Long.valueOf(processTime);
            return f;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Returns the index of the CPU values' column: the first whitespace-separated token containing
     * "CPU", such as "%CPU" or "[%CPU]" (one further for "S[%CPU]"), or -1 when the line has none.
     */
    public static int findCpuColumn(String top) {
        // Lines without "CPU" are rejected before splitting, so data rows cost only one substring
        // search.
        if (top.contains("CPU")) {
            String[] split = top.split("\\s+");
            for (int i = 0; i < split.length; i++) {
                String column = split[i];
                if (column.contains("CPU")) {
                    // "S[%CPU]" also heads the one-letter state column; the values are one further
                    return column.indexOf('[') > 0 ? i + 1 : i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static float getCpuTemperature() {
        BufferedReader reader = null;
        List<String> errList = new ArrayList<>();
        float temperatures = 0.0f;
        try {
            try {
                try {
                    File dir = new File("/sys/class/thermal/");
                    // Keeps only entries named thermal_zone followed by digits.
                    File[] files = dir.listFiles(file -> {
                        return Pattern.matches("thermal_zone[0-9]+", file.getName());
                    });
                    // Any matching zone is enough, but only thermal_zone0 is read.
                    if (files.length > 0) {
                        reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"));
                        String line = reader.readLine();
                        if (line != null) {
                            long readTmp = Long.parseLong(line);
                            // A negative reading leaves the result at 0.
                            if (readTmp >= 0) {
                                // The file holds millidegrees Celsius: 42500 becomes 42.5.
                                temperatures = (float) (readTmp / 1000.0d);
                            }
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e2) {
                    errList.add(e2.toString());
                    if (reader == null) {
                        return 0.0f;
                    }
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return 0.0f;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (reader == null) {
                    return 0.0f;
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return 0.0f;
            }
            return temperatures;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
    }
}
