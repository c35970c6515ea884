package com.sy.perfermence.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Posts JSON text to url when run.
 */
public class RequestTask implements Runnable {
    private final ParamEncoder client;
    private final String url;
    private final RequestBody body;
    private final ParamEncoder.StringCallback callback;

    public RequestTask(ParamEncoder client, String url, String json, ParamEncoder.StringCallback callback) {
        this(client, url, RequestBody.create(MediaType.get("application/json; charset=utf-8"), json), callback);
    }

    RequestTask(ParamEncoder client, String url, RequestBody body, ParamEncoder.StringCallback callback) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.post(url, body, callback);
    }
}
