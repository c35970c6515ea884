/*
 * Holds eight string settings for a project and app setup, all filled by one constructor and each
 * readable and replaceable through its own getter and setter. Nothing is validated or defaulted,
 * so any field may hold null or an empty string, and callers must check before use. The object is
 * mutable and unsynchronized, so a setter call is seen by every holder of the same instance.
 * toString prints every field, with app_secret shown under the label app_s.
 */
package com.fendavel.tools.deviceStr;

public class CommonParameter {
    private String projectId;
    private String appId;
    private String sdkVer;
    private String ad_channel_id;
    private String app_secret ;
    private String pageType;
    private String effectSecret ;
    private String effectProjectId ;

    /**
     * Arguments are stored in the order given, with no checks. Several adjacent parameters are
     * Strings, so swapping two of them at a call site still compiles and goes unnoticed.
     */
    public CommonParameter(String projectId, String appId, String sdkVer, String ad_channel_id, String app_secret, String pageType, String effectSecret, String effectProjectId) {
        this.projectId = projectId;
        this.appId = appId;
        this.sdkVer = sdkVer;
        this.ad_channel_id = ad_channel_id;
        this.app_secret = app_secret;
        this.pageType = pageType;
        this.effectSecret = effectSecret;
        this.effectProjectId = effectProjectId;
    }

    public String getAd_channel_id() {
        return ad_channel_id;
    }

    public String getAppId() {
        return appId;
    }

    public String getApp_secret() {
        return app_secret;
    }

    public String getEffectProjectId() {
        return effectProjectId;
    }

    public String getEffectSecret() {
        return effectSecret;
    }

    public String getPageType() {
        return pageType;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setAd_channel_id(String ad_channel_id) {
        this.ad_channel_id = ad_channel_id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    public void setEffectProjectId(String effectProjectId) {
        this.effectProjectId = effectProjectId;
    }

    public void setEffectSecret(String effectSecret) {
        this.effectSecret = effectSecret;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside quotes, for example projectId='null',
        // because string concatenation turns a null reference into "null".
        return "CommonParameter{" +
                "projectId='" + projectId + '\'' +
                ", appId='" + appId + '\'' +
                ", sdkVer='" + sdkVer + '\'' +
                ", ad_channel_id='" + ad_channel_id + '\'' +
                ", app_s='" + app_secret + '\'' +
                ", pageType='" + pageType + '\'' +
                ", effectSecret='" + effectSecret + '\'' +
                ", effectProjectId='" + effectProjectId + '\'' +
                '}';
    }
}
