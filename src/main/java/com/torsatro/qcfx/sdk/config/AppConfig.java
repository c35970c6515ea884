package com.torsatro.qcfx.sdk.config;

public class AppConfig {



    /**
     * Being volatile lets the double-checked lock in getInstance hand a fully built object to
     * other threads.
     */
    public static volatile AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public String sdkGameUrl;

    public String sdkUserUrl;

    public String issueGameUrl;

    public String issueUserUrl;

    public String issueChargeUrl;

    public String h5Url;
    public String h5PayUrl;
    public String h5LoginUrl;

    public String suffix = "";

    public void setSuffix(String suffix) {
        this.suffix = suffix;

        issueGameUrl = "https://issue-game" + this.suffix;
        issueUserUrl = "https://issue-user" + this.suffix;
        issueChargeUrl = "https://issue-charge" + this.suffix;

        sdkGameUrl = "https://sdk-game" + this.suffix;
        sdkUserUrl = "https://sdk-user" + this.suffix;

        // All three H5 URLs get the same value.
        h5PayUrl = "https://h5sdk" + this.suffix;
        h5LoginUrl = "https://h5sdk" + this.suffix;
        h5Url = "https://h5sdk" + this.suffix;
    }

    public AppConfig() {

        sdkGameUrl = "https://sdk-game" + suffix;
        sdkUserUrl = "https://sdk-user" + suffix;

        issueGameUrl = "https://issue-game" + suffix;
        issueUserUrl = "https://issue-user" + suffix;
        issueChargeUrl = "https://issue-charge" + suffix;

        h5Url = "https://h5sdk" + suffix;
        h5PayUrl = "https://h5sdk" + suffix;
        h5LoginUrl = "https://h5sdk" + suffix;
    }
}
