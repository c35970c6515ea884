package com.torsatro.qcfx.sdk.data.entity;

/**
 * The cashier page's result: status "2" paid, "3" failed, else cancelled.
 */
public class PayResultEntity {
    /**
     * The status is text, so compare it with "2" and "3" as strings.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
