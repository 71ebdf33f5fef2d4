/*
 * Draws a full-screen overlay in a chosen colour and erases a target's shape from it, animating
 * that hole open or closed. showTarget and hideTarget each replace the shared animator field and
 * invalidate the view on every frame, and onDraw reads that animator's current value to size the
 * cut-out. fadeIn and fadeOut animate the whole view's alpha with their own separate animators.
 * Clicks reach the supplied listener only once a show animation has finished.
 */
package app.spotlight;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.AbstractAnimatorListener;
import com.takusemba.spotlight.target.Target;

@SuppressLint("ViewConstructor")
public class SpotlightView extends FrameLayout {

    /**
     * Both paints are reused on every frame; backgroundPaint gets its colour again in each onDraw
     * call.
     */
    public final Paint backgroundPaint = new Paint();
    /**
     * Configured with CLEAR in the constructor, so whatever is drawn with it erases the overlay
     * pixels underneath instead of painting over them.
     */
    public final Paint clearPaint = new Paint();

    @ColorRes
    public int overlayColor;

    public Target target;

    public ValueAnimator animator;

    public SpotlightView(@NonNull Context context, @ColorRes int overlayColor, final OnSpotlightClickListener listener) {
        super(context, null);
        this.overlayColor = overlayColor;

        // ViewGroups skip onDraw by default, so setWillNotDraw(false) is needed for the overlay to
        // be drawn at all. The hardware layer gives the view its own offscreen buffer, so the
        // CLEAR paint leaves transparent pixels rather than erasing into the window.
        bringToFront();
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animator is null before any target is shown, so clicks are ignored then.
                // While it runs, clicks are ignored too. After hideTarget ends its value is 0,
                // which also blocks clicks, so only a finished showTarget, whose value is 1, lets
                // the click through.
                if (animator != null && !animator.isRunning() && (float) animator.getAnimatedValue() > 0) {
                    // Only react once the target is fully shown.
                    if (listener != null) {
                        listener.onSpotlightClick();
                    }
                }
            }
        });

    }

    /**
     * Fade out the SpotlightView
     *
     * @param duration      fading out duration
     * @param interpolator  interpolator
     * @param listener      animator listener
     */
    public void fadeOut(long duration, TimeInterpolator interpolator, AbstractAnimatorListener listener) {
        // This local animator shadows the animator field, so fading does not affect the click gate
        // or the cut-out drawn in onDraw.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Fade in the SpotlightView
     *
     * @param duration      fading in duration
     * @param interpolator  interpolator
     * @param listener      animator listener
     */
    public void fadeIn(long duration, TimeInterpolator interpolator, AbstractAnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Hides the target, it shrinks the target shape
     *
     * @param listener animator listener
     */
    public void hideTarget(AbstractAnimatorListener listener) {
        // With no target set, the method returns without starting anything, and the listener is
        // not called.
        if (target == null) {
            return;
        }

        // Runs from 1 to 0, the reverse of showTarget, so onDraw shrinks the cut-out frame by
        // frame; the target is kept so the last frame can still be drawn.
        animator = ValueAnimator.ofFloat(1f, 0f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });

        animator.addListener(listener);
        animator.setInterpolator(target.getAnimation());
        animator.setDuration(target.getDuration());
        animator.start();
    }

    /**
     * Show the target, it enlarges the target shape
     *
     * @param target    the target to display
     * @param animatorListener  animator listener
     */
    public void showTarget(Target target, AbstractAnimatorListener animatorListener) {
        this.target = target;

        // Replaces any earlier animator. The interpolator and duration come from the target, and
        // every update triggers a redraw through invalidate.
        animator = ValueAnimator.ofFloat(0f, 1f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });

        animator.setInterpolator(target.getAnimation());
        animator.setDuration(target.getDuration());
        animator.addListener(animatorListener);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour resource is resolved on every frame, so a changed overlayColor field takes
        // effect at the next redraw.
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), overlayColor));
        canvas.drawRect(0F, 0F, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        // Passes the animator's current value, between 0 and 1, to the target's shape along with
        // the target's point and the clearing paint, so the hole follows the animation's progress.
        if (animator != null && target != null) {
            target.getShape().draw(canvas, target.getPoint(), (float) animator.getAnimatedValue(), clearPaint);
        }
    }
}
