package com.torsatro.qcfx.common.model;

/**
 * Role report from the game; uploadType is sent (and signed by the caller) under its enum name.
 */
public class RoleInfoBean extends CpInfoBean {
    private String cpRoleLevel;
    private String cpRoleBalance;
    private String cpRoleVip;
    private String cpRoleParty;
    private String cpReincarnation;
    private String cpFightingCapacity;
    private String cpProfession;
    private String cpSex;
    private UploadType uploadType;

    public String getCpRoleLevel() {
        return cpRoleLevel;
    }

    public void setCpRoleLevel(String cpRoleLevel) {
        this.cpRoleLevel = cpRoleLevel;
    }

    public String getCpRoleBalance() {
        return cpRoleBalance;
    }

    public void setCpRoleBalance(String cpRoleBalance) {
        this.cpRoleBalance = cpRoleBalance;
    }

    public String getCpRoleVip() {
        return cpRoleVip;
    }

    public void setCpRoleVip(String cpRoleVip) {
        this.cpRoleVip = cpRoleVip;
    }

    public String getCpRoleParty() {
        return cpRoleParty;
    }

    public void setCpRoleParty(String cpRoleParty) {
        this.cpRoleParty = cpRoleParty;
    }

    public String getCpReincarnation() {
        return cpReincarnation;
    }

    public void setCpReincarnation(String cpReincarnation) {
        this.cpReincarnation = cpReincarnation;
    }

    public String getCpFightingCapacity() {
        return cpFightingCapacity;
    }

    public void setCpFightingCapacity(String cpFightingCapacity) {
        this.cpFightingCapacity = cpFightingCapacity;
    }

    public String getCpProfession() {
        return cpProfession;
    }

    public void setCpProfession(String cpProfession) {
        this.cpProfession = cpProfession;
    }

    public String getCpSex() {
        return cpSex;
    }

    public void setCpSex(String cpSex) {
        this.cpSex = cpSex;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }

    public enum UploadType {
        UNDEFINED, CREATE_ROLE, JOIN_SERVER, UPGRADE
    }
}
