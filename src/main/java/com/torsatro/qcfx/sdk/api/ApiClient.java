/*
 * Lazily builds one shared Retrofit API service, and offers static helpers for phone-number
 * checks, resource lookups by name, media-path queries and hiding the system bars. The first
 * getInstance call creates the OkHttp client with logging and signing interceptors. It wraps that
 * client in Retrofit, using the base URL read from AppConfig at that moment, and caches both on
 * HttpClientHolder so later calls reuse them. Because the base URL is read only once, any
 * AppConfig suffix must be set before the first call.
 */
package com.torsatro.qcfx.sdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.torsatro.qcfx.common.utils.logging.Level;
import com.torsatro.qcfx.common.utils.logging.LoggingInterceptor;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.http.HttpClientHolder;
import com.torsatro.qcfx.sdk.http.ResponseConverterFactory;
import com.torsatro.qcfx.sdk.request.SignInterceptor;
import com.torsatro.qcfx.sdk.service.ApiService;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient extends HttpClientHolder {

    /**
     * Cached service proxy; it stays null until the first getInstance call creates it from the
     * shared Retrofit.
     */
    public static ApiService apiService;

    public static ApiService getInstance() {
        if (apiService == null) {
            // The second check, made inside the lock on HttpClientHolder.class, stops a thread
            // that waited for the lock from building the client and Retrofit again.
            if (HttpClientHolder.retrofit == null) {
                synchronized (HttpClientHolder.class) {
                    if (HttpClientHolder.retrofit == null) {
                        HttpClientHolder.loggingInterceptor = new LoggingInterceptor.Builder().loggable(true).level(Level.BODY).log(Log.INFO)
                                .request("QCFX_LOG").response("QCFX_LOG").build();
                        // Logging is added first, so in OkHttp's application chain it sees each
                        // request before SignInterceptor handles it.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(HttpClientHolder.loggingInterceptor)
                                .addInterceptor(new SignInterceptor());
                        TimeUnit unit = TimeUnit.SECONDS;
                        // Connect, read and write each time out after 15 seconds; with
                        // retryOnConnectionFailure off, a failed connection comes back as an error
                        // instead of being retried.
                        HttpClientHolder.okHttpClient = builder.connectTimeout(15L, unit).readTimeout(15L, unit).writeTimeout(15L, unit)
                                .retryOnConnectionFailure(false).build();
                        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                                .baseUrl(AppConfig.getInstance().issueGameUrl).client(HttpClientHolder.okHttpClient)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                        Gson gson = new Gson();
                        // Response bodies are converted by ResponseConverterFactory using a
                        // default Gson.
                        HttpClientHolder.retrofit = retrofitBuilder.addConverterFactory(new ResponseConverterFactory(gson)).build();
                    }
                }
            }
            // Whenever apiService is null, a proxy is created from the cached Retrofit and kept
            // for later calls.
            apiService = HttpClientHolder.retrofit.create(ApiService.class);
        }
        return apiService;
    }


    /**
     * Accepts exactly 11 digits starting with 1: "12345678901" matches, while "1234567890" (10
     * digits) and "22345678901" fail.
     */
    public static boolean isValidPhone(CharSequence number) {
        return number.length() > 0 && Pattern.matches("^[1]\\d{10}$", number);
    }

    /**
     * Looks up an "id" resource in the app's own package by name; Resources.getIdentifier returns
     * 0 when there is no such name.
     */
    public static int getResIdByName(Context context, String idStr) {
        return context.getResources().getIdentifier(idStr, "id", context.getPackageName());
    }

    /**
     * Queries the single DATA column of the uri and returns the first row's value, or null when
     * the query gives no cursor or no rows; getColumnIndexOrThrow throws if the provider lacks
     * that column.
     */
    public static String getDataColumnPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
            }
        } finally {
            // Closing in finally releases the cursor even when the query or the column lookup
            // throws.
            if (cursor != null)
                cursor.close();
        }
        return path;
    }


    /**
     * Picks flags by API level: 12 to 18 pass View.GONE, 19 and up set the immersive fullscreen
     * flags that hide the status and navigation bars, and 11 or lower leave the view untouched;
     * SDK 21, for example, takes the second branch.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void hideSystemUi(View decorView) {
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            uiOptions = View.GONE;
        } else if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            return;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Same lookup as getResIdByName for a "style" resource; 0 means not found.
     */
    public static int getStyleId(Context context, String keyStr) {
        return context.getResources().getIdentifier(keyStr, "style", context.getPackageName());
    }

    /**
     * Same lookup for a "layout" resource; 0 means not found.
     */
    public static int getLayoutId(Context context, String keyStr) {
        return context.getResources().getIdentifier(keyStr, "layout", context.getPackageName());
    }

}
