/*
 * Links the end of the join-team animation to ChooseIdentityActivity's handler, which then gets
 * two messages.
 */
package com.galvorix.ptt.activity;

import android.view.animation.Animation;

/**
 * When the tilt animation ends, sends messages 3 and 4 to the activity after 200 ms. The other
 * callbacks do nothing.
 */
final class JoinTeamAnimListener implements Animation.AnimationListener {
    final ChooseIdentityActivity activity;

    JoinTeamAnimListener(ChooseIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Both are queued with the same delay, so they come due together. The handler normally
        // sees 3 before 4, because messages due at the same time keep their send order.
        activity.handler.sendEmptyMessageDelayed(3, 200);
        activity.handler.sendEmptyMessageDelayed(4, 200);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
