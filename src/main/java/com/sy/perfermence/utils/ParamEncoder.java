package com.sy.perfermence.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the report requests: a blocking POST whose answer body goes to the callback.
 */
public class ParamEncoder {
    private static final ParamEncoder instance = new ParamEncoder();
    private final OkHttpClient client = new OkHttpClient();

    public interface StringCallback {
        void onSuccess(String body);

        void onFailure(String error);
    }

    public static ParamEncoder getInstance() {
        return instance;
    }

    void post(String url, RequestBody body, StringCallback callback) {
        String text;
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            text = response.body().string();
            if (!response.isSuccessful()) {
                callback.onFailure(response.code() + " " + text);
                return;
            }
        } catch (Exception e) {
            callback.onFailure(e.toString());
            return;
        }
        callback.onSuccess(text);
    }
}
