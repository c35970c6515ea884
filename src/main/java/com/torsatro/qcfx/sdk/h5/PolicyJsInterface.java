package com.torsatro.qcfx.sdk.h5;

/**
 * What the policy pages call on their "android" bridge.
 */
public interface PolicyJsInterface {
    void finishFragment();

    String getExtInfo();
}
