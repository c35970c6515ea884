// Stand-in for the multi-channel core's init bean, handed to the plugin it creates.
package com.belvazo.msdk.api;

public class InitBean {
    public final SQAppConfig config;

    public InitBean(SQAppConfig config) {
        this.config = config;
    }
}
