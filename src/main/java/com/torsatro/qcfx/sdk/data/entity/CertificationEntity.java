package com.torsatro.qcfx.sdk.data.entity;

/**
 * v1/sdk/userRealName answer.
 */
public class CertificationEntity {
    /**
     * Gson fills this from the JSON key is_age; false when the key is absent.
     */
    private boolean is_age;

    //adult
    public boolean isIs_age() {
        return is_age;
    }
}
