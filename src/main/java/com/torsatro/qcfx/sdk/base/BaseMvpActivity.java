/*
 * Gives activities the same MVP wiring as the fragments. The presenter is created and bound to
 * provideView before super.onCreate, loading is shown through the shared LoadingController
 * instance, and onDestroy clears the presenter's view.
 */
package com.torsatro.qcfx.sdk.base;

import android.os.Bundle;

import com.torsatro.qcfx.sdk.floating.LoadingController;
import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

import io.reactivex.annotations.Nullable;

public abstract class BaseMvpActivity<M extends BaseModel, V extends BaseRequest, T extends BasePresenter<M, V>> extends BaseActivity implements BaseRequest {

    public T presenter;


    /**
     * loading框
     */
    @Override
    public void hideLoading() {
        LoadingController.Holder.instance.dismiss();
    }

    @Override
    public void showLoading() {
        LoadingController.Holder.instance.show(getFragmentManager());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Bound before super.onCreate, so the presenter already exists during any setup the parent
        // onCreate runs.
        presenter=createPresenter();
        if(presenter!=null){
            presenter.view=provideView();
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter!=null){
            presenter.view=null;
        }
    }

    /**
     * 创建presenter
     */
    public abstract T createPresenter();

    /**
     * 提供view
     */
    public abstract V provideView();
}
