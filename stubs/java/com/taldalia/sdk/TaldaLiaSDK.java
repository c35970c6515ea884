package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the TaldaLia host SDK that loads the device tools: holds what the host sets. */
public class TaldaLiaSDK {

    private static final TaldaLiaSDK instance = new TaldaLiaSDK();

    private final ChannelInfo channelInfo = new ChannelInfo();
    private String serverURL = "http://rhsdk.devtools.test/";
    private String channelDealer = "";
    private Activity context;
    private Application application;

    public static TaldaLiaSDK getInstance() {
        return instance;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public String getTaldaLiaServerURL() {
        return serverURL;
    }

    public void setTaldaLiaServerURL(String url) {
        serverURL = url;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity activity) {
        context = activity;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application app) {
        application = app;
    }

    public String getChannelDealer() {
        return channelDealer;
    }

    public void setChannelDealer(String dealer) {
        channelDealer = dealer;
    }

    /** The host's channel parameters. */
    public static class ChannelInfo {
        private final Map<String, String> values = new HashMap<>();

        public boolean contains(String key) {
            return values.containsKey(key);
        }

        public String getString(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }
}
