/*
 * Keeps one LoadingDialog per controller and shares one controller through Holder.instance, which
 * is created when Holder is first used. show adds the dialog with a fragment transaction, and
 * dismiss removes it. The synchronized showing flag makes repeated show or dismiss calls no-ops
 * until the opposite call happens.
 */
package com.torsatro.qcfx.sdk.floating;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.torsatro.qcfx.sdk.widget.LoadingDialog;

import java.lang.reflect.Field;

/**
 * 加载中控制器
 */
public class LoadingController {

    public static class Holder {
        public static LoadingController instance = new LoadingController();
    }

    public LoadingDialog dialog;
    public boolean showing;

    public LoadingController() {
        ensureDialog();
    }


    /**
     * A null manager, a null dialog or an earlier show without dismiss returns without doing
     * anything.
     */
    public synchronized void show(FragmentManager manager) {
        if (manager == null) return;

        LoadingDialog local = dialog;
        if (local == null) return;

        if (showing) return;

        // 重置内部 mDismissed，确保可以 show
        resetDismissedFlags(local);
        FragmentTransaction ft = manager.beginTransaction();
        // 加入事务
        ft.add(local, "loadingDialog");
        // Allowing state loss lets the commit run even after the host has saved its state, instead
        // of throwing.
        ft.commitAllowingStateLoss();
        showing = true;
    }


    public synchronized void dismiss() {
        if (dialog != null && showing) {
            // Only a dialog this controller marked as showing is dismissed, and the flag is then
            // cleared so that the next show adds the dialog again.
            dialog.dismissAllowingStateLoss();
            showing = false;
        }
    }

    /**
     * 确保有实例可用
     */
    public void ensureDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog();
        }
    }

    /**
     * Reflection sets DialogFragment's private mDismissed to false and mShownByMe to true, so the
     * same instance can be added again. If either field is absent or inaccessible, its stack trace
     * is printed and show continues.
     */
    private void resetDismissedFlags(DialogFragment d) {
        // 清除 dismissed 状态字段，避免 second show() ignored 的提示
        try {
            Field f = DialogFragment.class.getDeclaredField("mDismissed");
            f.setAccessible(true);
            f.set(d, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field f2 = DialogFragment.class.getDeclaredField("mShownByMe");
            f2.setAccessible(true);
            f2.set(d, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
