package com.torsatro.qcfx.sdk.http;

import com.torsatro.qcfx.common.utils.logging.LoggingInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The HTTP client shared by ApiClient, built on first use.
 */
public class HttpClientHolder {
    /**
     * All three are null until first use; they are plain statics with no lock.
     */
    public static Retrofit retrofit;
    public static LoggingInterceptor loggingInterceptor;
    public static OkHttpClient okHttpClient;
}
