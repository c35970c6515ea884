package com.torsatro.qcfx.sdk.http;

import com.torsatro.qcfx.sdk.mvp.BaseRequest;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Shows the request's loading view while it runs, then hands a success envelope to onSuccess and
 * anything else to onFailure (flag true for a network error, false for the server's own).
 */
public abstract class HttpObserver<T> implements Observer<BaseHttpResult<T>> {
    private final BaseRequest request;
    private final boolean showLoading;

    public HttpObserver(BaseRequest request) {
        this(request, true);
    }

    /**
     * Pass false for requests that should show no indicator; hideLoading is then skipped as well.
     */
    public HttpObserver(BaseRequest request, boolean showLoading) {
        this.request = request;
        this.showLoading = showLoading;
    }

    public abstract void onSuccess(BaseHttpResult<T> result);

    public abstract void onFailure(String msg, boolean isNetError);

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading) {
            request.showLoading();
        }
    }

    @Override
    public void onNext(BaseHttpResult<T> result) {
        // hideLoading runs before the result callbacks, so they start with the indicator already
        // gone.
        if (showLoading) {
            request.hideLoading();
        }
        // Only code 200 counts as success. Any other code goes to onFailure with the server's msg
        // and isNetError false.
        if (result.getCode() == BaseHttpResult.SUCCESS) {
            onSuccess(result);
        } else {
            onFailure(result.getMsg(), false);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (showLoading) {
            request.hideLoading();
        }
        onFailure("网络异常：" + e.getMessage(), true);
    }

    /**
     * Nothing is done here; all handling happens in onNext and onError.
     */
    @Override
    public void onComplete() {
    }
}
