package com.torsatro.qcfx.common.utils.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each HTTP request and its response (headers from HEADERS, response body at BODY).
 */
public class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    /**
     * Keeps the builder itself, not a copy, so later changes to it apply to later requests.
     */
    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The Builder's loggable defaults to false, so nothing is logged until it is set true,
        // whatever the level.
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        // HEADERS and BODY both print headers; only BODY adds the response body.
        boolean headers = builder.level != Level.BASIC;
        Log.println(builder.priority, builder.requestTag, request.method() + " " + request.url()
                + (headers ? "\n" + request.headers() : ""));
        // The request line is written before the call, so it still appears when proceed throws. In
        // that case no response line follows.
        Response response = chain.proceed(request);
        // peekBody copies up to 1024 * 1024 bytes without consuming the body, so the caller still
        // reads it in full.
        Log.println(builder.priority, builder.responseTag, response.code() + " " + response.request().url()
                + (headers ? "\n" + response.headers() : "")
                + (builder.level == Level.BODY ? "\n" + response.peekBody(1024 * 1024).string() : ""));
        return response;
    }

    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String requestTag;
        private String responseTag;

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder level(Level level) {
            this.level = level;
            return this;
        }

        /**
         * Takes an android.util.Log priority such as Log.DEBUG. The default is Log.INFO.
         */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
