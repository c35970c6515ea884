package com.torsatro.qcfx.sdk.h5;

/**
 * What the customer-service page calls on its "android" bridge.
 */
public interface CustomerServiceJsInterface {
    void closeCustomerServiceWindow();
}
