package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

/**
 * The login screens' requests.
 */
public interface LoginApi extends BaseModel {
    /**
     * The answer's data is not used, hence Object.
     */
    Observable<BaseHttpResult<Object>> sendSmsCode(String phone, String type);

    Observable<BaseHttpResult<LoginEntity>> loginWithQuick(String phone, String code, String userId);

    Observable<BaseHttpResult<LoginEntity>> loginWithPassword(String account, String password);

    /**
     * Logs in without a password by sending the token and userId of an earlier login.
     */
    Observable<BaseHttpResult<LoginEntity>> autoLogin(String token, String userId);
}
