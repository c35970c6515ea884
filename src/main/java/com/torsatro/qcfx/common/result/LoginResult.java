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

    //login failed
    public LoginResult(String errMsg) {
        this(Type.FAILED);
        this.errMsg = errMsg;
    }

    //channel login succeeded: the channel's login data and real-name parameters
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
