package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

/**
 * The real-name screen's answer.
 */
public interface CertificationView extends BaseRequest {
    /**
     * isIs_age on the entity is true for an adult.
     */
    void onCertificationResult(CertificationEntity certificationEntity);
}
