/*
 * Update listener for the floating window's edge-slide animation. Each frame moves the window's x
 * position; once x reaches targetX, it schedules the window's AutoDockTask to run 3000 ms later.
 */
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
    public final int targetX;
    public final FloatingWindow window;

    public SlideAnimListener(FloatingWindow window, int targetX) {
        this.window = window;
        this.targetX = targetX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames after the window stops showing are ignored, so no layout update reaches a removed
        // view.
        if (window.isShowing) {
            int val = (int) animation.getAnimatedValue();
            window.layoutParams.x = val;
            window.windowManager.updateViewLayout(window.floatView, window.layoutParams);
            // Comparing exactly against targetX works only when the animator's final value equals
            // targetX, so the task is scheduled once at the end.
            if (val == targetX) {
                if (window.hideTask != null) {
                    window.hideTask.cancel();
                }
                // Any pending dock task is cancelled first, so rapid slides leave only one pending
                // dock.
                window.hideTask = window.new AutoDockTask();
                // the last Timer's thread ends with it
                if (window.hideTimer != null) {
                    window.hideTimer.cancel();
                }
                window.hideTimer = new Timer();
                window.hideTimer.schedule(window.hideTask, 3000);
            }
        }
    }
}
