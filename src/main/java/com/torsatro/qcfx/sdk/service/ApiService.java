/*
 * Retrofit interface for the SDK's HTTP API; each method returns an RxJava Observable of
 * BaseHttpResult wrapping that call's payload type. Every call is a POST with a url_name header
 * whose value is one of five keys: api_list_url, issue-user_url, sdk_user_url, issue_game_url or
 * issue-charge_url. Every call except fetchApiList is form-encoded. Where @FieldMap is used, the
 * field names come from the caller's map.
 */
package com.torsatro.qcfx.sdk.service;

import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.data.entity.ChannelLoginEntity;
import com.torsatro.qcfx.sdk.data.entity.InitEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.data.entity.QcUpdateEntity;
import com.torsatro.qcfx.sdk.data.entity.UploadChannelRealNameEntity;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The path is an absolute URL, so Retrofit calls it as given instead of resolving it against a
     * base URL. This call sends no body fields.
     */
    @POST("https://api-list.service.example")
    @Headers({"url_name:api_list_url"})
    Observable<BaseHttpResult<List<String>>> fetchApiList();

    /**
     * Sends only the token, under the field name "token".
     */
    @POST("v1/issue/platformSdkCancel")
    @Headers({"url_name:issue-user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<String>> cancelPlatformSession(@Field("token") String token);

    /**
     * Needs both the saved token and the user ID.
     */
    @POST("v1/sdk/autoLogin")
    @Headers({"url_name:sdk_user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<LoginEntity>> autoLogin(@Field("token") String token, @Field("user_id") String userId);

    /**
     * 快速登陆
     */
    @POST("v1/sdk/sdkQuickLogin")
    @Headers({"url_name:sdk_user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<LoginEntity>> quickLogin(@Field("phone") String phone, @Field("phone_code") String phoneCode, @Field("platform_user_id") String userId);

    /**
     * 提交实名认证
     */
    @POST("v1/sdk/userRealName")
    @Headers({"url_name:sdk_user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<CertificationEntity>> submitRealName(@Field("token") String token,
                                                                   @Field("user_id") String userId,
                                                                   @Field("real_name") String name,
                                                                   @Field("identify") String identify
    );

    /**
     * All form fields come from the map, so the caller must supply every key the server expects.
     */
    @POST("v1/issue/userUploadRealName")
    @Headers({"url_name:issue-user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<UploadChannelRealNameEntity>> uploadChannelRealName(@FieldMap Map<String, String> params);

    /**
     * 渠道SDK登陆
     */
    @POST("v1/issue/platformSdkLogin")
    @Headers({"url_name:issue-user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<ChannelLoginEntity>> platformLogin(@Field("platform_data") String platform_data);

    /**
     * 发送短信验证码
     */
    @POST("v1/sdk/sendSms")
    @Headers({"url_name:sdk_user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<Object>> sendSms(@Field("phone") String phone, @Field("type") String type);

    /**
     * All three identifiers are sent as separate form fields named imei, oaid and anid.
     */
    @POST("v3/issue/dataReport")
    @Headers({"url_name:issue_game_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<Object>> reportData(@Field("imei") String imei, @Field("oaid") String oaid, @Field("anid") String anid);

    /**
     * 游戏下单
     */
    @POST("v2/issue/createOrder")
    @Headers({"url_name:issue-charge_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<Object>> createOrder(@FieldMap Map<String, String> params);

    /**
     * The game ID is sent under the field name "field", not "game_id".
     */
    @POST("v3/issue/getPackageInfo")
    @Headers({"url_name:issue_game_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<QcUpdateEntity>> getPackageInfo(@Field("field")String gameId);

    /**
     * 账号密码登录
     */
    @POST("v1/sdk/sdkAccountLogin")
    @Headers({"url_name:sdk_user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<LoginEntity>> accountLogin(@Field("account")String accounts, @Field("password")String password);

    /**
     * SDK初始化
     */
    @POST("v3/issue/init")
    @Headers({"url_name:issue_game_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<InitEntity>> initSdk(@Field("app_id")String app_id, @Field("repackage_sign")String repackage_sign, @Field("repackage_code")String repackage_code);



    /**
     * Like order creation, role upload sends whatever keys the caller puts in the map.
     */
    @POST("v1/issue/uploadRole")
    @Headers({"url_name:issue-user_url"})
    @FormUrlEncoded
    Observable<BaseHttpResult<Object>> uploadRole(@FieldMap Map<String, String> params);
}
