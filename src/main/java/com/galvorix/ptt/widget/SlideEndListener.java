package com.galvorix.ptt.widget;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Once the animation it listens to ends, starts the top and bottom animations together so the two
 * layouts move in step.
 */
final class SlideEndListener implements Animation.AnimationListener {
    final LinearLayout topLayout;
    final TranslateAnimation topAnimation;
    final LinearLayout bottomLayout;
    final TranslateAnimation bottomAnimation;

    SlideEndListener(LinearLayout linearLayout, TranslateAnimation translateAnimation, LinearLayout linearLayout2, TranslateAnimation translateAnimation2) {
        this.topLayout = linearLayout;
        this.topAnimation = translateAnimation;
        this.bottomLayout = linearLayout2;
        this.bottomAnimation = translateAnimation2;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.topLayout.startAnimation(this.topAnimation);
        this.bottomLayout.startAnimation(this.bottomAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
