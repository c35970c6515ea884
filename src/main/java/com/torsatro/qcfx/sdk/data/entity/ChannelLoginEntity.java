package com.torsatro.qcfx.sdk.data.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * v1/issue/platformSdkLogin answer: a login plus what the channel is told.
 */
public class ChannelLoginEntity extends LoginEntity {
    /**
     * Kept as a raw JsonObject, so its keys can vary. channel_extend_params arrives as plain text.
     */
    @SerializedName("other_params")
    private JsonObject otherParams;
    private String channel_extend_params;

    public JsonObject getOtherParams() {
        return otherParams;
    }

    public String getChannel_extend_params() {
        return channel_extend_params;
    }
}
