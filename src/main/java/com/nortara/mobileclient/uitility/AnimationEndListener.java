/*
 * A one-method callback with no arguments; FadeAnimations passes no view, so the implementer must
 * already hold the view that faded.
 */
package com.nortara.mobileclient.uitility;

/**
 * Called when a FadeAnimations fadeOut has ended.
 */
public interface AnimationEndListener {
    void onAnimationFinished();
}
