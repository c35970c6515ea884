package com.taldalia.game.util;

/** Stand-in for the TaldaLia host's sensor utility: the host writes the gyroscope text here. */
public class SensorUtils {
    public static String sensorData = "";
}
