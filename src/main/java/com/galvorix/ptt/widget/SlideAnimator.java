/*
 * Runs only Android view animations on the two LinearLayouts it is given and keeps no state, so
 * open and close can be called in either order. open shows both wings before animating them so
 * that the slide-in is visible. It then hands the two knock animations to a SlideEndListener set
 * on the left wing's slide.
 */
package com.galvorix.ptt.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Slides the two door wings: open brings them in from the sides (400 ms, then a 160 ms knock
 * where they meet), close slides them out and leaves them invisible until the next open.
 */
public final class SlideAnimator {

    public static void open(LinearLayout left, LinearLayout right) {
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        // Only the left slide carries the listener. Both slides last 400 ms and start together.
        // knock(-0.04f) is meant for the left wing and knock(0.04f) for the right.
        TranslateAnimation leftIn = slide(-1f, 0f, 400);
        leftIn.setAnimationListener(new SlideEndListener(left, knock(-0.04f), right, knock(0.04f)));
        left.startAnimation(leftIn);
        right.startAnimation(slide(1f, 0f, 400));
    }

    public static void close(LinearLayout left, LinearLayout right) {
        left.startAnimation(slide(0f, -1f, 400));
        right.startAnimation(slide(0f, 1f, 400));
        // A view with a running animation is still drawn, so the slide shows before they vanish.
        left.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);
    }

    /**
     * from and to are fractions of the view's own width, on the x axis only: -1 is one full width
     * to the left, 1 is one full width to the right, and 0 is the laid-out place. No fill-after is
     * set, so when an animation ends the view is drawn at its layout position again.
     */
    private static TranslateAnimation slide(float from, float to, long duration) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }

    // Out by a fraction of the wing's width and back.
    private static TranslateAnimation knock(float by) {
        // With one reverse repeat, the 80 ms move plays out and back, 160 ms in all. On a wing 200
        // px wide, a fraction of 0.04 is 8 px.
        TranslateAnimation animation = slide(0f, by, 80);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
