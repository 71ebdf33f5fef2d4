/*
 * End action of the toolbar show animation; it clears the listener's animating flag so the next
 * scroll can animate again.
 */
package com.calrodex.pepnews.activities;

public class ShowToolbarRunnable implements Runnable {
    public final ScrollListener scrollListener;
    public ShowToolbarRunnable(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        ScrollListener.setAnimating(scrollListener, false);
    }
}
