// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: the shape cut
// out of the overlay around a target.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {

    /**
     * Draws the shape centred on point, scaled by value (0 to 1).
     */
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    /**
     * Full height of the shape, in pixels.
     */
    float getHeight();
}
