/*
 * Expands and collapses a view by animating its layout height. The target height is recorded once,
 * on the first draw. Expand animates from the current height to that value and makes the view
 * visible when it starts. Collapse animates to zero and sets the view GONE when it ends. Each call
 * cancels any running animation first and starts from the view's current height, so a reversal
 * continues from where the last animation stopped.
 */
package net.lantetix.phone.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class HeightAnimator {
    private View target;
    /**
     * Stays 0 until the first pre-draw, so calling expand before that animates to a height of 0.
     */
    private int measuredHeight = 0;

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    public HeightAnimator(View target) {
        this.target = target;
        this.target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only needed once, for the first draw
                target.getViewTreeObserver().removeOnPreDrawListener(this);
                // Measure without constraints
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                target.measure(widthSpec, heightSpec);
                // Takes getHeight, the height from the current layout, not the measured height
                // that the unconstrained measure just produced; returning true lets the frame
                // draw.
                measuredHeight = target.getHeight();
                return true;
            }
        });
    }

    public void expand() {
        cancelAnimator(collapseAnimator);
        cancelAnimator(expandAnimator);
        // Starting from the current height means an expand that interrupts a half-done collapse
        // grows from that point instead of jumping.
        expandAnimator = createHeightAnimator(target.getHeight(), measuredHeight);
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set at start so the view shows while it grows from a collapsed
                // GONE state.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        expandAnimator.start();
    }

    public void collapse() {
        cancelAnimator(expandAnimator);
        // Cancelling fires onAnimationEnd, so the old listener is removed first; otherwise the old
        // collapse would set the view GONE right before the new one runs.
        if (collapseAnimator != null) {
            collapseAnimator.removeAllListeners();
        }
        cancelAnimator(collapseAnimator);
        collapseAnimator = createHeightAnimator(target.getHeight(), 0);
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // expand cancels this animator without removing listeners, so an interrupted
                // collapse sets GONE here too, and expand's start listener then makes the view
                // VISIBLE again.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        collapseAnimator.start();
    }

    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private ValueAnimator createHeightAnimator(int start, int end) {
        // Each frame writes the value into the target's layout params, so the target must already
        // have layout params from its parent.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = value;
                target.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
