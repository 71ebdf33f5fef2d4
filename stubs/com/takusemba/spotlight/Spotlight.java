// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: lays the
// app's own SpotlightView over the activity's window, shows the targets one after another and takes the
// overlay away after the last one.
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.ColorRes;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.spotlight.OnSpotlightClickListener;
import app.spotlight.SpotlightView;

public class Spotlight {

    private final Activity activity;
    private final List<Target> targets = new ArrayList<>();
    @ColorRes
    private int overlayColor = android.R.color.black;
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;

    private SpotlightView spotlightView;
    // True only while a target is fully shown, so a close can't start twice or during an animation.
    private boolean targetShown;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(@ColorRes int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // This stub lays the app's own app.spotlight.SpotlightView over the window, whereas the
        // library draws the overlay with a SpotlightView class of its own.
        spotlightView = new SpotlightView(activity, overlayColor, new OnSpotlightClickListener() {
            @Override
            public void onSpotlightClick() {
                if (closedOnTouchedOutside) {
                    closeCurrentTarget();
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(spotlightView);
        spotlightView.fadeIn(duration, animation, new AbstractAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showNextTarget();
            }
        });
    }

    public void closeCurrentTarget() {
        if (!targetShown) {
            return;
        }
        targetShown = false;
        spotlightView.hideTarget(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Target done = targets.remove(0);
                spotlightView.removeView(done.getView());
                showNextTarget();
            }
        });
    }

    private void showNextTarget() {
        if (targets.isEmpty()) {
            finish();
            return;
        }
        Target target = targets.get(0);
        spotlightView.addView(target.getView());
        spotlightView.showTarget(target, new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                targetShown = true;
            }
        });
    }

    private void finish() {
        spotlightView.fadeOut(duration, animation, new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(spotlightView);
                if (listener != null) {
                    listener.onEnded();
                }
            }
        });
    }
}
