/*
 * Stand-in for io.codetail's CircularReveal backport (io.codetail.animation.ViewAnimationUtils),
 * which no registry serves. createCircularReveal returns a SupportAnimator that, when started,
 * runs the platform circular reveal (android.view.ViewAnimationUtils, API 21+, the app's
 * minSdkVersion) on the view.
 */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
