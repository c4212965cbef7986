/*
 * Runs a two-stage slide: the first stage is whatever animation this listener is attached to, and
 * the second is the pair of translations given at construction.
 */
package com.galvorix.ptt.widget;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Once the animation it listens to ends, starts the left and right animations together so the two
 * layouts move in step.
 */
final class SlideEndListener implements Animation.AnimationListener {
    final LinearLayout leftLayout;
    final TranslateAnimation leftAnimation;
    final LinearLayout rightLayout;
    final TranslateAnimation rightAnimation;

    SlideEndListener(LinearLayout left, TranslateAnimation leftAnimation, LinearLayout right, TranslateAnimation rightAnimation) {
        this.leftLayout = left;
        this.leftAnimation = leftAnimation;
        this.rightLayout = right;
        this.rightAnimation = rightAnimation;
    }

    /**
     * The animation argument is ignored, and the same two animation objects restart each time the
     * first stage ends. Both start back to back on the UI thread, so they begin on the same frame.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        this.leftLayout.startAnimation(this.leftAnimation);
        this.rightLayout.startAnimation(this.rightAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
