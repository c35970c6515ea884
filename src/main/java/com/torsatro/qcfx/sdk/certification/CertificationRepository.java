package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

/**
 * The real-name request.
 */
public interface CertificationRepository extends BaseModel {
    /**
     * Sends the real name and ID number for the user. The answer tells whether the user is an
     * adult.
     */
    Observable<BaseHttpResult<CertificationEntity>> certification(String token, String userId, String realName, String idCard);
}
