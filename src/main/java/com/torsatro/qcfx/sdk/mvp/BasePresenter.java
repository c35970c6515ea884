package com.torsatro.qcfx.sdk.mvp;

/**
 * Holds a screen's model and view.
 */
public class BasePresenter<M extends BaseModel, V extends BaseRequest> {
    /**
     * Both are null until set; subclass constructors set model.
     */
    public M model;
    public V view;
}
