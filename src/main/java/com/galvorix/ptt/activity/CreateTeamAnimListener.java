/*
 * Links the end of the create-team animation to ChooseIdentityActivity's handler, which takes over
 * from there.
 */
package com.galvorix.ptt.activity;

import android.view.animation.Animation;

/**
 * When the tilt animation ends, sends message 2 to the activity after 200 ms. The other callbacks
 * do nothing.
 */
final class CreateTeamAnimListener implements Animation.AnimationListener {
    final ChooseIdentityActivity activity;

    CreateTeamAnimListener(ChooseIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The delay lets message 2 arrive after the animation's last frame has drawn. A repeating
        // animation reaches this only when it finally ends.
        activity.handler.sendEmptyMessageDelayed(2, 200);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
