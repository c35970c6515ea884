package com.torsatro.qcfx.common.model;

/**
 * What role reports and orders from the game both carry: app, server, role, time and the cp's sign.
 */
public abstract class CpInfoBean {
    private String appId;
    private String cpServerId;
    private String cpServerName;
    private String cpRoleId;
    private String cpRoleName;
    private String requestTime;
    private String cpSign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCpServerId() {
        return cpServerId;
    }

    public void setCpServerId(String cpServerId) {
        this.cpServerId = cpServerId;
    }

    public String getCpServerName() {
        return cpServerName;
    }

    public void setCpServerName(String cpServerName) {
        this.cpServerName = cpServerName;
    }

    public String getCpRoleId() {
        return cpRoleId;
    }

    public void setCpRoleId(String cpRoleId) {
        this.cpRoleId = cpRoleId;
    }

    public String getCpRoleName() {
        return cpRoleName;
    }

    public void setCpRoleName(String cpRoleName) {
        this.cpRoleName = cpRoleName;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }
}
