/*
 * Measures the bytes received and sent since the previous call, for the app's uid or for the whole
 * device, keeping the last raw TrafficStats totals in fields between calls.
 */
package app.monitor;

import android.net.TrafficStats;
import android.util.Log;

public final class TrafficSampler {
    public int uid;// 应用UID，不大于0时统计总流量

    // 一开始流量字节计数器为0
    public long lastTxBytes = 0;
    public long lastRxBytes = 0;
    public static TrafficSampler instance;

    public TrafficSampler() {
        uid = 0;
    }

    /**
     * Returns {rxDelta, txDelta}. The first supported reading only seeds the baseline and yields
     * 0. Later calls subtract the baseline: 1000 stored and 1500 now gives 500. An UNSUPPORTED
     * counter yields 0 and keeps the old baseline. On an exception it returns an empty array, so
     * callers must check the length.
     */
    public float[] getTrafficDelta() {
        try {
            float[] deltaTraffic = new float[2];
            long rxBytes = uid > 0 ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getTotalRxBytes();
            float deltaRxBytes = 0;
            if (rxBytes != TrafficStats.UNSUPPORTED) {
                if (lastRxBytes == 0)
                    lastRxBytes = rxBytes;
                deltaRxBytes = rxBytes - lastRxBytes;
                lastRxBytes = rxBytes;
            }
            deltaTraffic[0] = deltaRxBytes;

            long txBytes = uid > 0 ? TrafficStats.getUidTxBytes(uid) : TrafficStats.getTotalTxBytes();
            float deltaTxBytes = 0;
            if (txBytes != TrafficStats.UNSUPPORTED) {
                if (lastTxBytes == 0)
                    lastTxBytes = txBytes;
                deltaTxBytes = txBytes - lastTxBytes;
                lastTxBytes = txBytes;
            }
            deltaTraffic[1] = deltaTxBytes;
            return deltaTraffic;
        } catch (Exception e) {
            Log.e("Network", "Catch Exception: " + e.getMessage(), e);
        }
        return new float[0];
    }

}
