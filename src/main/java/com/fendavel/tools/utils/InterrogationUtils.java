package com.fendavel.tools.utils;

import com.taldalia.sdk.TaldaLiaSDK;

/**
 * Channel policy checks.
 */
public class InterrogationUtils {

    /**
     * True when the host runs as the OPPO channel (its channel dealer is "oppo").
     */
    public static boolean isOppoChannel() {
        // Case-insensitive, and a null dealer gives false because the literal is the receiver.
        return "oppo".equalsIgnoreCase(TaldaLiaSDK.getInstance().getChannelDealer());
    }
}
