/*
 * Static helpers that style and animate Android views: they set a typeface on a menu item title,
 * hide the soft keyboard, fade views in or out, and expand or collapse views. The fades load
 * animation resources and change visibility from listener callbacks. Expand and collapse change
 * the view's layout height on each frame and take their duration from the pixel height and the
 * screen density.
 */
package com.calrodex.pepnews.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.calrodex.pepnews.R;

public class AppStyle {

    public static void applyFontToMenuItem(Typeface typeface, MenuItem item) {
        // The span covers every character of the current title, so an empty title gets a
        // zero-length span and shows no change.
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan(typeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    public static void closeSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void fadeIn(Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible when the fade starts, so a GONE or INVISIBLE view shows
                // for the whole fade rather than only after it ends.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void fadeOut(Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Nothing keeps the last frame of the animation, so without this the view would
                // snap back to full opacity. GONE also frees the space the view took in the
                // layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void expand(final View view) {
        // The width inside the parent and any height: the height the content takes at that width.
        View parent = (View) view.getParent();
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 0 before the view becomes visible, so it doesn't flash at full size
        // for one frame before the first animation step.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (interpolatedTime == 1) {
                    // On the last frame WRAP_CONTENT replaces the fixed pixel height, so the view
                    // can still resize later when its content changes.
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // duration: 1 dp per ms, at most 500 ms
        int animationSpeed = (int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(animationSpeed > 500 ? 500 : animationSpeed);
        view.startAnimation(animation);
    }


    public static void collapse(final View view) {
        if (!view.isShown()) {
            return;
        }

        // This is the height from the last measure pass, so the view must already have been laid
        // out for the collapse to animate.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (interpolatedTime == 1) {
                    // The last frame hides the view instead of setting its height to 0. The layout
                    // height keeps its last small value, which expand resets to 0 before it
                    // measures.
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // duration: 1 dp per ms, at most 500 ms
        int animationSpeed = (int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(animationSpeed > 500 ? 500 : animationSpeed);
        view.startAnimation(animation);
    }

    public static int dpToPx(int dp) {
        // This uses the system-wide display metrics, not those of an activity. The cast truncates,
        // so 10 dp at density 1.5 gives 15 px and 11 dp gives 16 (from 16.5).
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * As a MetricAffectingSpan it is applied both when text is measured and when it is drawn, so
     * line widths are computed with the same typeface that paints the glyphs.
     */
    public static class CustomTypefaceSpan extends MetricAffectingSpan {
        public final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypefaceStyle(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypefaceStyle(paint);
        }

        public final void applyTypefaceStyle(Paint paint) {
            Typeface oldTypeface = paint.getTypeface();
            int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
            // This keeps the styles the current paint asks for that the new typeface lacks.
            // Example: an old BOLD|ITALIC (3) against a BOLD (1) typeface leaves 3 & ~1 = 2, which
            // is ITALIC, so only the slant is faked.
            int fakeStyle = oldStyle & ~typeface.getStyle();
            if ((fakeStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fakeStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(typeface);
        }
    }
}
