package com.torsatro.qcfx.sdk.login;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;

/**
 * Turns the auto-login spinner in max steps per round.
 */
public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int max;
    public final ImageView imageView;

    public AnimationUpdateListener(AutoLoginFragment fragment, int max, ImageView imageView) {
        this.max = max;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A value v from 0 to max turns the image v * 360 / max degrees; with max 12, value 3
        // gives 90. max must not be 0.
        imageView.setRotation((int) animation.getAnimatedValue() * 360f / max);
    }
}
