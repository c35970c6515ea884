/*
 * Implements the certification repository by passing the token, user id, real name and ID card
 * number, in that order, to the shared ApiClient's real-name submission and returning its
 * Observable as is.
 */
package com.torsatro.qcfx.sdk.certification;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseRepository;
import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

public class CertificationRepositoryImpl extends BaseRepository implements CertificationRepository {
    @Override
    public Observable<BaseHttpResult<CertificationEntity>> certification(String token, String userId, String realName, String idCard) {
        return ApiClient.getInstance().submitRealName(token, userId, realName, idCard);
    }
}
