/*
 * Slides the activity's app bar out of view when the nested scroll view scrolls down, and back in
 * when it scrolls up. This happens only on devices that DeviceInfo reports as modern. The
 * animating flag is set before each animation starts and is cleared by the HideToolbarRunnable or
 * ShowToolbarRunnable end action, so only one animation runs at a time.
 */
package com.calrodex.pepnews.activities;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.calrodex.pepnews.helpers.DeviceInfo;

public class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final WebViewActivity activity;
    public boolean animating;
    public ScrollListener(WebViewActivity activity) {
        this.activity = activity;
        this.animating = false;
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (DeviceInfo.isModernVersion()) {
            // An unchanged scrollY is not greater than oldScrollY, so it falls to the show branch.
            if (scrollY > oldScrollY) { //scroll down
                if(!animating) {
                    animating = true;
                    // Translating by minus the bar's height moves it fully above its top edge: a
                    // 56 px bar goes to -56, and the show branch returns it to 0.
                    ViewCompat.animate(activity.appBar).translationY(-activity.appBar.getHeight()).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).withEndAction(new HideToolbarRunnable(this)).start();
                }
            } else { //scroll up
                if(!animating) {
                    animating = true;
                    ViewCompat.animate(activity.appBar).translationY(0).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).withEndAction(new ShowToolbarRunnable(this)).start();
                }
            }
        }
    }
    /**
     * Static setter used by the end-action runnables; it returns the value it stored.
     */
    public static boolean setAnimating(ScrollListener scrollListener, boolean isAnimating) {
        scrollListener.animating = isAnimating;
        return isAnimating;
    }
}
