/*
 * Chains the collapse button's wobble: when the outward rotation ends, it plays the return
 * rotation on collapseIcon and posts message 3 to the widget's handler 200 ms later, which closes
 * the panels. Repeat and start events are ignored.
 */
package com.galvorix.ptt.widget;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class RotateBackListener implements Animation.AnimationListener {
    final TeamSearchWidget owner;
    final RotateAnimation rotateBack;

    RotateBackListener(TeamSearchWidget teamSearchWidget, RotateAnimation rotateAnimation) {
        this.owner = teamSearchWidget;
        this.rotateBack = rotateAnimation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.owner.collapseIcon.startAnimation(this.rotateBack);
        this.owner.handler.sendEmptyMessageDelayed(3, 200);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
