package com.sy.perfermence.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Channel facts from assets/taldalia_channel_config.properties; "" and "{}" without it.
 */
public class ChannelConfig {

    private static Properties load(Context context) {
        Properties properties = new Properties();
        try {
            properties.load(new InputStreamReader(context.getAssets().open("taldalia_channel_config.properties"), StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        return properties;
    }

    public static String getChannelDealer(Context context) {
        return load(context).getProperty("TALDALIA_CHANNEL_DEALER_ID", "");
    }

    // every property as JSON text, e.g. {"app_id":"12","sc_channel_id":"3"}
    public static String getChannelInfo(Context context) {
        return new JSONObject((Map) load(context)).toString();
    }
}
