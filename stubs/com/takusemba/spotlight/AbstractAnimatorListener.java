// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: an animator
// listener with empty methods, so callers override only what they need.
package com.takusemba.spotlight;

import android.animation.Animator;

public abstract class AbstractAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
