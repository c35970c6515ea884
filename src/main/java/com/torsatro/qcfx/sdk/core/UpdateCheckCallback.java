/*
 * Runs after the data-report request succeeds, then checks for a forced update. It requests
 * package info and shows an UpdateDialog only when is_strong_update is "2" and the installed
 * versionCode is below internal_version. Every failure, of the report, the package request or the
 * version lookup, is only logged.
 */
package com.torsatro.qcfx.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.torsatro.qcfx.sdk.api.ApiClient;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.data.entity.QcUpdateEntity;
import com.torsatro.qcfx.sdk.floating.UpdateDialog;
import com.torsatro.qcfx.sdk.http.HttpObserver;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpdateCheckCallback extends HttpObserver<Object> {
    public final SdkLogic logic;
    public final Context context;

    @Override
    public void onFailure(String message, boolean isSystemError) {
        Log.d("GameSdkLogic", "sdkDataReport:  onFailure: " + message);
    }

    @Override
    public void onSuccess(BaseHttpResult<Object> result) {
        Log.d("GameSdkLogic", "sdkDataReport:  onSuccess: " + result.getData());
        try {
            // The try covers building and subscribing the request; the inner onSuccess runs later
            // on the main thread, outside this catch.
            ApiClient.getInstance().getPackageInfo("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new

                            HttpObserver<QcUpdateEntity>(logic, false) {
                                @Override
                                public void onFailure(String message, boolean isSystemError) {
                                    Log.d("GameSdkLogic", "checkUpdate:  onFailure: " + message);
                                }

                                @Override
                                public void onSuccess(BaseHttpResult<QcUpdateEntity> result) {
                                    // TextUtils.equals is null-safe, so a null is_strong_update
                                    // just skips the check.
                                    if (result != null && result.getData() != null && TextUtils.equals("2", result.getData().getIs_strong_update())) {
                                        try {
                                            PackageManager pm = context.getPackageManager();
                                            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                                            int versionCode = pi.versionCode;
                                            Log.d("GameSdkLogic", "当前app版本：" + versionCode);
                                            // For example, installed versionCode 5 with
                                            // internal_version "7" shows the dialog, while "5" or
                                            // "4" does not. A non-numeric internal_version makes
                                            // parseInt throw, which the NameNotFoundException
                                            // catch does not cover.
                                            if (versionCode < Integer.parseInt(result.getData().getInternal_version())) {
                                                // 强制更新
                                                UpdateDialog updateDialog = new UpdateDialog(logic.activity);
                                                // The anonymous listener overrides nothing.
                                                updateDialog.listener = new UpdateDialog.UpdateListener() {
                                                };
                                                updateDialog.show();
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GameSdkLogic", "checkUpdate error");
        }
    }

    /**
     * isShowLoading goes to HttpObserver; context supplies the package manager and package name
     * for the version lookup.
     */
    public UpdateCheckCallback(SdkLogic logic, BaseRequest req, boolean isShowLoading, Context context) {
        super(req, isShowLoading);
        this.logic = logic;
        this.context = context;
    }
}
