package com.sy.perfermence.utils;

import org.json.JSONObject;

import sampling.SampleConfig;

/**
 * Screenshot settings and the time of the last shot (0: none yet).
 */
public class ScreenshotTrigger {
    private static final ScreenshotTrigger instance = new ScreenshotTrigger();
    public SampleConfig config;
    public long startTime;

    public static ScreenshotTrigger getInstance() {
        return instance;
    }

    // exceptionJson: {"enable":1,"interval":30,"threshold":80}; bad JSON turns shots off
    public void applyException(String exceptionJson) {
        try {
            JSONObject json = new JSONObject(exceptionJson);
            SampleConfig c = new SampleConfig();
            c.enable = json.optInt("enable");
            c.interval = json.optInt("interval");
            c.threshold = (float) json.optDouble("threshold", 100);
            config = c;
        } catch (Exception e) {
            config = null;
        }
    }
}
