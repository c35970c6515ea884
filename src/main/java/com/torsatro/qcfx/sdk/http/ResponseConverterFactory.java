package com.torsatro.qcfx.sdk.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses the BaseHttpResult envelope. On a business error the data is dropped, so its shape
 * cannot hide the server's message.
 */
public class ResponseConverterFactory extends Converter.Factory {
    private final Gson gson;

    public ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) {
                try {
                    // Throws if the body is not a JSON object. The finally block closes the body
                    // either way.
                    JsonObject json = JsonParser.parseReader(body.charStream()).getAsJsonObject();
                    // Requires a "code" field: without one, get returns null and getAsInt throws.
                    if (json.get("code").getAsInt() != BaseHttpResult.SUCCESS) {
                        // Example: {"code":500,"msg":"x","data":[]} parsed for an object-typed
                        // data gives data null instead of a parse error.
                        json.remove("data");
                    }
                    return gson.fromJson(json, type);
                } finally {
                    body.close();
                }
            }
        };
    }
}
