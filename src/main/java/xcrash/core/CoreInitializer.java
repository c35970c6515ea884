package xcrash.core;

import android.app.Application;

import com.sy.perfermence.utils.DeviceInfo;

import xcrash.SYMonitorCrash;

/**
 * Device facts the crash reports carry.
 */
public class CoreInitializer {
    private static final CoreInitializer instance = new CoreInitializer();

    public static CoreInitializer getInstance() {
        return instance;
    }

    public void init(Application application) {
        DeviceInfo.init(application);
        // Read after DeviceInfo.init; any non-null simulatorInfo marks the device as a simulator.
        SYMonitorCrash.getInstance().setSimulator(DeviceInfo.simulatorInfo != null);
    }
}
