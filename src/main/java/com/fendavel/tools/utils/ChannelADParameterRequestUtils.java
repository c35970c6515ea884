package com.fendavel.tools.utils;

import android.content.Context;

import com.fendavel.tools.utils.util.LeLanConfig;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Channel parameters from assets/taldalia_channel_config.properties, as JSON text.
 */
public class ChannelADParameterRequestUtils {

    /**
     * @return {"ad_channel_id":..,"ad_extension":..}, LeLanConfig's values where the file has none
     */
    public static String getChannelADInfo(Context context) {
        // A missing or unreadable file gives empty properties, so both keys fall back to
        // LeLanConfig.
        Properties properties = load(context);
        JSONObject json = new JSONObject();
        try {
            // ad_channel_id goes out as a string, whether it came from the file or from
            // LeLanConfig.
            json.put("ad_channel_id", properties.getProperty("ad_channel_id", LeLanConfig.ad_channel_id + ""));
            json.put("ad_extension", properties.getProperty("ad_extension", LeLanConfig.ad_extension));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * @return every key of the file, "{}" when it cannot be read
     */
    public static String getAssetsProperties(Context context) {
        Properties properties = load(context);
        JSONObject json = new JSONObject();
        try {
            for (String key : properties.stringPropertyNames()) {
                json.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Read through a UTF-8 reader instead of Properties.load(InputStream), which assumes
     * ISO-8859-1. Never null. On failure it holds whatever loaded before the error.
     */
    public static Properties load(Context context) {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(
                context.getAssets().open("taldalia_channel_config.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
