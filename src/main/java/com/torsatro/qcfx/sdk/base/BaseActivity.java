package com.torsatro.qcfx.sdk.base;

import android.app.Activity;

/**
 * An SDK activity that can show a loading indicator.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Both are abstract, so each SDK activity supplies its own indicator.
     */
    public abstract void showLoading();

    public abstract void hideLoading();
}
