/*
 * MVP base for plain fragments that hands loading display to the hosting BaseActivity. Setup
 * follows the lifecycle: onAttach captures the activity, and onCreateView inflates and caches the
 * root view. onViewCreated then creates and binds the presenter and calls initView and
 * initListener, and onActivityCreated calls initData. onDestroy unbinds the presenter's view.
 */
package com.torsatro.qcfx.sdk.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public abstract class BaseFragment<M extends BaseModel, V extends BaseRequest, T extends BasePresenter<M, V>> extends Fragment implements BaseRequest {

    public T presenter;
    public View rootView;
    /**
     * Set in onAttach only when the host is a BaseActivity; otherwise it stays null, and both
     * loading methods depend on it.
     */
    public BaseActivity activity;

    @Override
    public void hideLoading() {
        activity.hideLoading();
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created once the view exists, so initView and initListener, called
        // next, can already use it.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.view = provideView();
        }
        initView();
        initListener();
    }

    public abstract void initView();

    public abstract void initListener();

    public abstract int getLayoutId();

    public abstract void initData();


    /**
     * 创建presenter
     */
    public abstract T createPresenter();


    /**
     * 提供view
     */
    public abstract V provideView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so initView and initListener have already run when initData
        // starts.
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 缓存rootView，避免重复加载
        if (rootView == null) {
            // Inflated with a null parent, so layout params on the layout's root are not resolved
            // against a container.
            rootView = inflater.inflate(getLayoutId(), null);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
