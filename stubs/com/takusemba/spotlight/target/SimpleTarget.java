// Stand-in for the Spotlight library (com.takusemba.spotlight), which is not served here: a target that
// shows a title and a description below the highlighted point, or above it when the point is in the
// lower half of the window.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.shape.Shape;

public class SimpleTarget implements Target {

    private final PointF point;
    private final Shape shape;
    private final View view;
    private final long duration;
    private final TimeInterpolator animation;

    private SimpleTarget(PointF point, Shape shape, View view, long duration, TimeInterpolator animation) {
        this.point = point;
        this.shape = shape;
        this.view = view;
        this.duration = duration;
        this.animation = animation;
    }

    @Override
    public PointF getPoint() {
        return point;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TimeInterpolator getAnimation() {
        return animation;
    }

    public static class Builder {

        private static final long DURATION = 500L;

        private final Activity activity;
        private PointF point = new PointF();
        private Shape shape;
        private CharSequence title;
        private CharSequence description;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPoint(float x, float y) {
            point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(16);
            texts.setPadding(padding, 0, padding, 0);

            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(titleView);

            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(descriptionView);

            // Place the texts clear of the shape, on the side of the point with more room.
            float halfShape = shape == null ? 0f : shape.getHeight() / 2f;
            int windowHeight = activity.getWindow().getDecorView().getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (point.y < windowHeight / 2f) {
                params.gravity = Gravity.TOP;
                params.topMargin = (int) (point.y + halfShape) + dp(8);
            } else {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = windowHeight - (int) (point.y - halfShape) + dp(8);
            }
            texts.setLayoutParams(params);

            // Every target built here gets a fixed 500 ms duration and a
            // DecelerateInterpolator(2f), because this stub's builder has no setters for them,
            // unlike the library's builder, which lets callers set both the duration and the
            // animation.
            return new SimpleTarget(point, shape, texts, DURATION, new DecelerateInterpolator(2f));
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    activity.getResources().getDisplayMetrics());
        }
    }
}
