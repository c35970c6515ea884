package com.torsatro.qcfx.sdk.data.entity;

/**
 * v3/issue/getPackageInfo answer: is_strong_update "2" is a forced update to internal_version.
 */
public class QcUpdateEntity {
    /**
     * Compared as the string "2". Any other value means no forced update.
     */
    private String is_strong_update;
    private String internal_version;

    public String getIs_strong_update() {
        return is_strong_update;
    }

    public String getInternal_version() {
        return internal_version;
    }
}
