package com.torsatro.qcfx.common.result;

import java.util.Map;

/**
 * Login outcome, from a channel to the SDK and from the SDK to the game.
 */
public class LoginResult {
    private final Type type;
    private String errMsg;
    private String platformLoginJson;
    private Map<String, String> platformRealNameUploadMap;
    private String token;
    private String uid;

    public LoginResult(Type type) {
        this.type = type;
    }

    //登录失败
    public LoginResult(String errMsg) {
        this(Type.FAILED);
        this.errMsg = errMsg;
    }

    //渠道登录成功：渠道登录数据与实名上报参数
    public LoginResult(String platformLoginJson, Map<String, String> realNameUploadMap) {
        this(Type.SUCCESS);
        this.platformLoginJson = platformLoginJson;
        this.platformRealNameUploadMap = realNameUploadMap;
    }

    public Type getType() {
        return type;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPlatformLoginJson() {
        return platformLoginJson;
    }

    public Map<String, String> getPlatformRealNameUploadMap() {
        return platformRealNameUploadMap;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public enum Type {
        SUCCESS, FAILED
    }
}
