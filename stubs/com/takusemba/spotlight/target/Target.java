// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: one place to
// highlight, with the view shown next to it and how its shape grows and shrinks.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public interface Target {

    PointF getPoint();

    Shape getShape();

    View getView();

    long getDuration();

    TimeInterpolator getAnimation();
}
