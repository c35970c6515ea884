/*
 * Keeps one draggable floating view in a WindowManager window while the user is logged in. show
 * adds it and schedules AutoDockTask three seconds later, which slides the view off the nearer
 * side and back in as an edge icon. DragListener cancels docking on touch, drags the window and
 * snaps it to an edge on release; hide removes the view and cancels the animator, task and timer.
 * The window fields, icons, activity and screen sizes must be set before show or any touch.
 */
package com.torsatro.qcfx.sdk.floating;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsatro.qcfx.sdk.core.SdkLogic;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindow {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile FloatingWindow instance;

    public static FloatingWindow getInstance() {
        if (instance == null) {
            synchronized (FloatingWindow.class) {
                if (instance == null) instance = new FloatingWindow();
            }
        }
        return instance;
    }

    /**
     * Screen bounds in pixels for clamping and picking a side; they must be set before dragging,
     * since at 0 each move clamps x to minus the view width.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public Activity activity;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    public ImageView closeIcon, iconView;
    //是否正在显示中
    public boolean isShowing = false;
    //动画
    public ValueAnimator animator;
    //隐藏任务
    public TimerTask hideTask;
    // the Timer that runs hideTask; a new one cancels the last, whose thread then ends
    public Timer hideTimer;

    public void show() {
        // Nothing shows before SdkLogic reports a login, and an attached view is never added
        // twice, which WindowManager would reject.
        if (!SdkLogic.getInstance().loggedIn || floatView.isAttachedToWindow()) {
            return;
        }
        isShowing = true;
        windowManager.addView(floatView, layoutParams);
        closeIcon.setVisibility(View.VISIBLE);
        // A TimerTask can't be scheduled again once cancelled or run, so a fresh AutoDockTask
        // replaces the old one.
        if (null != hideTask) {
            hideTask.cancel();
        }
        hideTask = new AutoDockTask();
        // Each call starts a new Timer thread in place of the last; the task runs off the UI
        // thread and posts its view work back to it.
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        // 3 * 1000 ms: the view docks three seconds after appearing unless a touch or hide cancels
        // the task first.
        hideTimer.schedule(hideTask, 3 * 1000);
    }

    /**
     * Resets the offset and icons before removal so the next show starts fully visible. The
     * animator, task and timer are cancelled even when not showing.
     */
    public void hide() {
        if (isShowing) {
            floatView.setX(0);
            closeIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            if (floatView.isAttachedToWindow()) {
                windowManager.removeView(floatView);
            }
        }
        isShowing = false;
        if (null != animator) {
            animator.cancel();
        }
        if (null != hideTask) {
            hideTask.cancel();
        }
        if (null != hideTimer) {
            hideTimer.cancel();
        }
    }

    /**
     * Returns false on down and on a short tap so the view's own onTouchEvent, and with it a click
     * listener, still sees those events; drags are consumed.
     */
    public class DragListener implements View.OnTouchListener {
        public Float downRawX = 0f, downRawY = 0f, lastRawX = 0f, lastRawY = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            float curRawX = e.getRawX();
            float curRawY = e.getRawY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (null != animator) {
                        animator.cancel();
                    }
                    if (null != hideTask) {
                        hideTask.cancel();
                    }
                    downRawX = lastRawX = curRawX;
                    downRawY = lastRawY = curRawY;
                    //关闭按钮显示
                    closeIcon.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    floatView.setX(0);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Adds the rounded delta since the last event: lastRawX 100 and curRawX 112.6
                    // add 13 to x.
                    layoutParams.x += Math.round(curRawX - lastRawX);
                    layoutParams.y += Math.round(curRawY - lastRawY);
                    // Right and bottom edges are clamped: a 120 px view on a 1080 px screen moved
                    // to x 1000 is pulled back to 960.
                    if (layoutParams.x + floatView.getWidth() > screenWidth) {
                        layoutParams.x = screenWidth - floatView.getWidth();
                    }
                    if (layoutParams.y + floatView.getHeight() > screenHeight) {
                        layoutParams.y = screenHeight - floatView.getHeight();
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                    lastRawX = curRawX;
                    lastRawY = curRawY;
                    break;
                default:
                    //松开贴边
                    // the view's own width: layoutParams.width is WRAP_CONTENT (-2)
                    int startX = layoutParams.x, endX = startX < screenWidth / 2 ? 0 : screenWidth - floatView.getWidth();
                    // Snaps over 150 ms to the nearer side: on a 1080 px screen x 500 goes to 0
                    // and x 600 to 1080 minus the view width.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
                    valueAnimator.addUpdateListener(new SlideAnimListener(FloatingWindow.this, endX));
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.setDuration(150L);
                    valueAnimator.start();
                    //判断点击事件
                    if (Math.abs(downRawX - curRawX) < 16 && Math.abs(downRawY - curRawY) < 16) {
                        // Under 16 px of travel on both axes is a tap; returning false passes the
                        // up event on so a click fires, while the snap still runs.
                        return false;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Docking is one animation in two halves: the first slides the whole view off the nearer edge,
     * the second swaps in the edge icon and slides it from that edge back to offset 0.
     */
    public class AutoDockTask extends TimerTask {

        @Override
        public void run() {
            //正在显示中
            if (!isShowing) {
                return;
            }
            floatView.post(new Runnable() {
                public void run() {
                    final int startX;
                    final int endX;
                    // The side follows the window's x against half the screen: with screenWidth
                    // 1080, x 539 docks left and x 540 docks right.
                    if (layoutParams.x < screenWidth / 2) {
                        startX = (int) floatView.getX();// 左侧移动
                        endX = -floatView.getWidth();
                    } else {
                        startX = (int) floatView.getX();// 右侧移动
                        endX = floatView.getWidth();
                    }
                    if(null != animator){
                       animator.cancel();
                    }
                    animator = ValueAnimator.ofFloat(0, 1);
                    //展示动画
                    if (layoutParams.x < screenWidth / 2) {
                        // Left docking shows the float_right image and right docking the
                        // float_left one, taken from paramInfo when it names one, else the bundled
                        // mipmap found by name.
                        if (SdkLogic.getInstance().paramInfo == null || TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getFloat_right_image())) {
                            iconView.setBackgroundResource(SdkLogic.getInstance().appContext.getResources().getIdentifier(
                                    "qcfx_floating_right", "mipmap", SdkLogic.getInstance().appContext.getPackageName()));
                        } else {
                            Glide.with(activity).load(SdkLogic.getInstance().paramInfo.getFloat_right_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconView);
                        }
                    } else {
                        if (SdkLogic.getInstance().paramInfo == null || TextUtils.isEmpty(SdkLogic.getInstance().paramInfo.getFloat_left_image())) {
                            iconView.setBackgroundResource(SdkLogic.getInstance().appContext.getResources().getIdentifier(
                                    "qcfx_floating_left", "mipmap", SdkLogic.getInstance().appContext.getPackageName()));
                        } else {
                            Glide.with(activity).load(SdkLogic.getInstance().paramInfo.getFloat_left_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconView);
                        }
                    }
                    // measure(0, 0) passes UNSPECIFIED specs, giving the icon's natural width
                    // before layout; that width is the second half's slide distance.
                    iconView.measure(0, 0);
                    final float viewWidth = iconView.getMeasuredWidth();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float progress = (Float) valueAnimator.getAnimatedValue();
                            // First half, left dock of a 100 px view from x 0: progress 0.25 puts
                            // it at -50, and 0.5 at -100.
                            if (progress <= 0.5) {
                                floatView.setX(startX + (endX - startX) * progress * 2);
                            } else if (layoutParams.x < screenWidth / 2) { // left half, as above
                                //图标展示
                                if (isShowing) {
                                    closeIcon.setVisibility(View.GONE);
                                    iconView.setVisibility(View.VISIBLE);
                                    // With an 80 px icon, progress 0.75 gives xTranslation 0.5 and
                                    // x -40; progress 1 gives x 0.
                                    float xTranslation = 1 - (progress - 0.5f) * 2;
                                    floatView.setX(-(viewWidth * xTranslation));
                                }
                            } else {
                                if (isShowing) {
                                    //图标展示
                                    closeIcon.setVisibility(View.GONE);
                                    iconView.setVisibility(View.VISIBLE);
                                    // Mirror of the left case: an 80 px icon sits at 80 at 0.5, 40
                                    // at 0.75 and 0 at 1.
                                    floatView.setX(viewWidth - (viewWidth * (progress - 0.5f) * 2));
                                }
                            }
                        }
                    });
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    // 2500 ms in all; the interpolator is symmetric, so each half of progress
                    // takes 1250 ms.
                    animator.setDuration(1500 + 1000);
                    animator.start();
                }
            });
        }
    }

    public interface FloatingCallback {

    }
}
