package com.sy.perfermence.utils;

import android.content.Context;

import com.fendavel.tools.utils.ChannelADParameterRequestUtils;

/**
 * Channel facts from assets/taldalia_channel_config.properties; "" and "{}" without it.
 */
public class ChannelConfig {

    public static String getChannelDealer(Context context) {
        return ChannelADParameterRequestUtils.load(context).getProperty("TALDALIA_CHANNEL_DEALER_ID", "");
    }

    // every property as JSON text, e.g. {"app_id":"12","sc_channel_id":"3"}
    public static String getChannelInfo(Context context) {
        return ChannelADParameterRequestUtils.getAssetsProperties(context);
    }
}
