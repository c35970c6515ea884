package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.LogUtil;

/**
 * Battery sampler: getBatteryStats gives the last sample, empty or {level %, voltage mV, status,
 * temperature in tenths of a degree, current mA, power mW}.
 */
public final class CpuFileNameMatcher {
    /**
     * One instance created eagerly; every caller reads the same sample.
     */
    private static final CpuFileNameMatcher instance = new CpuFileNameMatcher();
    /**
     * Always replaced by a new array and never edited in place, so a reader never sees half a
     * sample. Empty until the first successful fetch.
     */
    private volatile float[] stats = new float[0];

    public static CpuFileNameMatcher getInstance() {
        return instance;
    }

    public static boolean matches(String fileName) {
        // Matches the whole name: "cpu0" and "cpu12" pass, "cpu" and "cpufreq" fail.
        return fileName.matches("cpu[0-9]+");
    }

    public float[] getBatteryStats() {
        return stats;
    }

    public void fetchBatteryInfo() {
        try {
            Context context = PerformanceDataManager.getInstance().getContext();
            // With a null receiver this only reads the sticky broadcast and registers nothing.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return;
            }
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Level as a percent of scale: level 45 on scale 50 gives 90. A scale of zero or less
            // falls back to 100.
            float level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100f / (scale > 0 ? scale : 100);
            float voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Integer.MIN_VALUE marks an unsupported property, and current then becomes 0.
            int microAmps = manager == null ? Integer.MIN_VALUE : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            float current = microAmps == Integer.MIN_VALUE ? 0 : microAmps / 1000f;
            // Power is mV times mA over 1000: 4000 mV at 500 mA gives 2000 mW. On any exception
            // the previous sample stays.
            stats = new float[]{level, voltage, battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0), current, voltage * current / 1000f};
        } catch (Exception e) {
            LogUtil.log("CpuFileNameMatcher", "fetchBatteryInfo", e.toString());
        }
    }
}
