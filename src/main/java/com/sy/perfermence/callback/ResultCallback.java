package com.sy.perfermence.callback;

/**
 * Gets whether reporting is still on.
 */
public interface ResultCallback {
    void callBack(boolean reportingEnabled);
}
