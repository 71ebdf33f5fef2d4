// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: told when the
// overlay starts showing and when it has gone.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {

    void onStarted();

    void onEnded();
}
