package com.fendavel.tools.utils.net;

import android.content.Context;

import com.fendavel.tools.deviceStr.DeviceIdBean;
import com.fendavel.tools.deviceStr.HttpMap;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.google.gson.Gson;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.module_oaid.URLSortEncode;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the host's server, off the calling thread.
 */
public class AsynchronousOperationUtils {

    /**
     * Posts the signed device map to the server; its device string is stored as "dev_str". The
     * listener is called on the worker thread.
     *
     * @param context an Activity (the device map reads its display)
     */
    public static void getDevStr(final Context context, final IDevStrListener listener) {
        // Starts a new thread on every call, with nothing limiting how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceIdBean bean;
                try {
                    HttpMap httpMap = HttpMap.getInstance();
                    // Wraps the device map with createHashMap, then URLSortEncode.encrypt turns it
                    // into the form body.
                    Map<String, String> params = httpMap.createHashMap(httpMap.createDeviceIdMap(context), context);
                    String reply = request(TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + "device/dev_str",
                            URLSortEncode.encrypt(params));
                    // Any network, HTTP or parse failure reaches the listener as code -1 with the
                    // exception text.
                    bean = new Gson().fromJson(reply, DeviceIdBean.class);
                } catch (Exception e) {
                    TaldaLiaLog.e("getDevStr: " + e);
                    listener.onFailed(-1, e.toString());
                    return;
                }
                // A server error code, or success without data, goes to the listener unchanged,
                // and nothing is stored.
                if (bean.getCode() != 0 || bean.getData() == null) {
                    listener.onFailed(bean.getCode(), bean.getMessage());
                    return;
                }
                String devStr = bean.getData().getServer_dev_str();
                // Stored before the listener runs, so the listener can already read it through
                // SyStemDataUtils.getDevStr.
                SharedPreferencesUtils.setParam(context, "dev_str", devStr);
                listener.onSuccess(devStr);
            }
        }).start();
    }

    /**
     * A GET (body null) or a form POST; returns the reply text, throws on any failure.
     */
    public static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 5 s.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (body != null) {
                // Enabling output turns the request into a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only 200 counts; other 2xx codes throw as well.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                // Bytes are collected whole before decoding, so a UTF-8 character split across two
                // chunks still decodes.
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs after success and after every throw.
            conn.disconnect();
        }
    }
}
