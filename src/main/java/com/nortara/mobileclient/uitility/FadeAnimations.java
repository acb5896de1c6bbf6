/*
 * Creates a pair of alpha animations that share one duration. The listener passed in runs when
 * fadeOut ends. Callers start fadeOut on a view and, from the listener, typically update the view
 * and start fadeIn.
 */
package com.nortara.mobileclient.uitility;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The blink of a changed price: fadeOut, then the listener, which starts fadeIn.
 */
public class FadeAnimations {

    /**
     * Public and final, so callers start these objects on their views directly; each instance
     * serves one blink sequence.
     */
    public final Animation fadeOut = new AlphaAnimation(1f, 0f);
    public final Animation fadeIn = new AlphaAnimation(0f, 1f);

    public FadeAnimations(Context context, final AnimationEndListener listener) {
        // Both halves use the platform's medium animation time, so the fade out and the fade in
        // last equally long.
        long duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        fadeOut.setDuration(duration);
        fadeIn.setDuration(duration);
        // Only fadeOut reports its end; fadeIn finishes without a callback.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
