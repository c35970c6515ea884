/*
 * Delays data loading until the fragment is both visible to the user and its activity is created.
 * It calls lazyLoad at most once per created view. Both onActivityCreated and setUserVisibleHint
 * test the same condition, because either event may come last, and onDestroyView clears the flags
 * so a recreated view loads again.
 */
package com.torsatro.qcfx.sdk.base;

import android.os.Bundle;

import com.torsatro.qcfx.sdk.mvp.BaseModel;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.mvp.BaseRequest;

import io.reactivex.annotations.Nullable;

public abstract class BaseLazyFragment<M extends BaseModel, V extends BaseRequest, T extends BasePresenter<M, V>> extends BaseFragment<M, V, T> {
    public boolean viewCreated, dataLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if(getUserVisibleHint()&&viewCreated&&!dataLoaded) {
            lazyLoad();
            dataLoaded=true;
        }
    }

    public abstract void lazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a new view is loaded again
        viewCreated = dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()&&viewCreated&&!dataLoaded) {
            lazyLoad();
            dataLoaded=true;
        }
    }
}
