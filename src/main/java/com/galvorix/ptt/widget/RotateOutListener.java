/*
 * Chains the locate button's wobble: when the outward rotation ends, it plays the return rotation
 * on locateIcon and posts message 2 200 ms later, which starts the group search. The 200 ms gives
 * the 100 ms return rotation time to finish.
 */
package com.galvorix.ptt.widget;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class RotateOutListener implements Animation.AnimationListener {
    final TeamSearchWidget owner;
    final RotateAnimation rotateBack;

    RotateOutListener(TeamSearchWidget teamSearchWidget, RotateAnimation rotateAnimation) {
        this.owner = teamSearchWidget;
        this.rotateBack = rotateAnimation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.owner.locateIcon.startAnimation(this.rotateBack);
        this.owner.handler.sendEmptyMessageDelayed(2, 200);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
