/*
 * Turns touch events into left and right swipe callbacks. onTouch feeds each event to a
 * GestureDetector, whose listener checks every fling and calls onSwipeLeft or onSwipeRight, both
 * empty hooks for subclasses to override.
 */
package com.calrodex.pepnews.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, so the view keeps receiving the gesture's
            // later events and a fling can be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            //We use the effect only if the movement was made along the "x" axis.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                //The movement must pass both a distance and a velocity threshold
                if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                    // Moving from x=50 to x=250 while y changes by 30 gives diffX=200, which
                    // passes both checks at any velocity above 100, so this is a right swipe.
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                }
            }

            return result;
        }
    }


    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }


}
