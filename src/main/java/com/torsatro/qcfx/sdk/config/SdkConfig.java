package com.torsatro.qcfx.sdk.config;

/**
 * Settings read from assets (qcfx_config.json, qcfx_internal_config.json, policy texts).
 */
public class SdkConfig {
    public String gameId;
    public String appId;
    public String sdkVersion;
    public String privacyPolicy;
    public String userPolicy;
    public boolean showAgreement;
    public boolean handleExitEvent;
    /**
     * showExitDialog applies only when no login_mode 1 channel handles the exit.
     */
    public boolean showExitDialog;
}
