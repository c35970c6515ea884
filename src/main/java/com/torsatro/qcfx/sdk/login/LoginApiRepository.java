/*
 * Login data source in which each method forwards its arguments to the matching call on the shared
 * ApiService, building the HTTP client on first use through ApiClient.getInstance. These are
 * Retrofit RxJava2 Observables, so no request is sent until something subscribes.
 */
package com.torsatro.qcfx.sdk.login;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.base.BaseRepository;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

public class LoginApiRepository extends BaseRepository implements LoginApi {


    @Override
    public Observable<BaseHttpResult<Object>> sendSmsCode(String tel, String type) {
        return ApiClient.getInstance().sendSms(tel, type);
    }

    @Override
    public Observable<BaseHttpResult<LoginEntity>> loginWithQuick(String tel, String code, String userId) {
        return ApiClient.getInstance().quickLogin(tel, code, userId);
    }


    @Override
    public Observable<BaseHttpResult<LoginEntity>> loginWithPassword(String name, String pwd) {
        return ApiClient.getInstance().accountLogin(name, pwd);
    }

    @Override
    public Observable<BaseHttpResult<LoginEntity>> autoLogin(final String token, final String userId) {
        return ApiClient.getInstance().autoLogin(token, userId);
    }
}
