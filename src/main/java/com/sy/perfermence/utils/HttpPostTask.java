package com.sy.perfermence.utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Posts the params as a form when run.
 */
public class HttpPostTask extends RequestTask {

    public HttpPostTask(ParamEncoder client, String url, HashMap<String, String> params, ParamEncoder.StringCallback callback) {
        super(client, url, form(params), callback);
    }

    private static FormBody form(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        return builder.build();
    }
}
