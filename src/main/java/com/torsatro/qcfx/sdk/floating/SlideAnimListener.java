package com.torsatro.qcfx.sdk.floating;

import android.animation.ValueAnimator;

import java.util.Timer;

/**
 * 滑动动画监听器
 * <p>
 * 用于控制浮窗贴边动画效果
 * </p>
 */
public class SlideAnimListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Slide end position; when the animation reaches it, the auto-hide timer restarts.
     */
    public final int targetX;
    public final FloatingWindow dialog;

    public SlideAnimListener(FloatingWindow dialog, int currentX) {
        this.dialog = dialog;
        this.targetX = currentX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Updates are ignored once the floating window is hidden.
        if (dialog.isShowing) {
            int val = (int) animation.getAnimatedValue();
            dialog.layoutParams.x = val;
            dialog.windowManager.updateViewLayout(dialog.floatView, dialog.layoutParams);
            if (val == targetX) {
                if (dialog.hideTask != null) {
                    dialog.hideTask.cancel();
                }
                // Any pending hide is cancelled first, so only one hide fires 3000 ms after the
                // last slide ends.
                dialog.hideTask = dialog.new AutoDockTask();
                // the last Timer's thread ends with it
                if (dialog.hideTimer != null) {
                    dialog.hideTimer.cancel();
                }
                dialog.hideTimer = new Timer();
                dialog.hideTimer.schedule(dialog.hideTask, 3000);
            }
        }
    }
}
