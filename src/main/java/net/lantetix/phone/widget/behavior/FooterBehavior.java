/*
 * Hides and reveals a footer view as vertical nested scrolls or flings in a CoordinatorLayout
 * travel one footer height in either direction. Scroll distances and fling velocities are added to
 * one running total. When that total first crosses the footer height, a positive total slides the
 * footer one footer height down and a negative total slides it back to zero. A step against the
 * sign of the total cancels any running animation and resets the total to zero, so each snap needs
 * a fresh run of one footer height.
 */
package net.lantetix.phone.widget.behavior;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;

public class FooterBehavior extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = "FooterBehavior";

    /**
     * Shared by every instance, since it holds no per-view state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Read once from R.dimen.footer_height; it is both the snap threshold and the distance the
     * footer travels out.
     */
    private int footerHeight;
    /**
     * Signed sum of dy values and fling velocities since the last reset; it is reset only when a
     * step opposes its sign.
     */
    private float totalScroll;

    /**
     * A target whose tag equals this string resource opts out of the behavior.
     */
    private String disableTag;

    public FooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerHeight = context.getResources().getDimensionPixelSize(R.dimen.footer_height);
        disableTag = context.getResources().getString(R.string.disable_coordinator_behavior);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Object tag = target.getTag();
        if (tag != null && tag instanceof String && disableTag.equals(tag)) {
            return false;
        }
        Logger.logDebug(TAG, "[onStartNestedScroll] nestedScrollAxes: " + nestedScrollAxes);
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Snaps only on the step that crosses the threshold. With footerHeight 100, an old total of 80
     * and a new one of 110, it animates out. The next step, from 110 to 120, does nothing because
     * the old total is already past 100. Returns whether an animation started.
     */
    private boolean shouldSnap(View child, float distance, float totalScroll) {
        if (Math.abs(distance) >= footerHeight && Math.abs(totalScroll) < footerHeight) {
            if (distance > 0) {
                animateOut(child);
                return true;
            } else if (distance < 0) {
                animateIn(child);
                return true;
            }
        }
        return false;
    }

    private void animateOut(final View child) {
        float currentY = child.getTranslationY();
        // Duration scales with the distance left: with footerHeight 100, translationY 0 gives 500
        // ms and translationY 50 gives 250 ms.
        long duration = (long) ((footerHeight - currentY) / footerHeight * 500f);
        ViewPropertyAnimator animator = child.animate()
                .translationY(footerHeight)
                .setInterpolator(interpolator)
                .setDuration(duration);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setViewVisibility(child, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setViewVisibility(child, View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void animateIn(final View child) {
        float currentY = child.getTranslationY();
        // Scales with the distance back to 0: translationY 100 of 100 gives 500 ms, and a footer
        // already at 0 gets 0 ms.
        long duration = (long) (currentY / footerHeight * 500f);
        ViewPropertyAnimator animator = child.animate()
                .translationY(0)
                .setInterpolator(interpolator)
                .setDuration(duration);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setViewVisibility(child, View.INVISIBLE);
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
        animator.start();
    }

    // Only reads the current visibility; the view's visibility is left unchanged.
    private void setViewVisibility(View view, int visibility) {
        if (visibility == view.getVisibility()) return;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Runs first so that a reversal restarts the total from zero before this step is added.
        cancelPreAnimateIfNecessary(child, dx, dy);
        float newScrollTotal = totalScroll + dy;
        if (shouldSnap(child, newScrollTotal, totalScroll)) {
            Logger.logDebug(TAG, "[onNestedPreScroll] distanceY: ", totalScroll, " -> ", newScrollTotal);
        }
        // Added after the check so that shouldSnap can compare the totals before and after this
        // step.
        totalScroll += dy;
    }

    /**
     * Only velocityY matters, whether it carries dy or a fling velocity, and it must oppose the
     * sign of totalScroll. For example, a total of 60 with dy -5 cancels the animation and sets
     * the total to 0.
     */
    private void cancelPreAnimateIfNecessary(View child, float velocityX, float velocityY) {
        if ((velocityY > 0 && totalScroll < 0) || (velocityY < 0 && totalScroll > 0)) {
            Logger.logDebug(TAG, "[cancelPreAnimateIfNecessary] " + velocityY);
            child.animate().cancel();
            totalScroll = 0;
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        cancelPreAnimateIfNecessary(child, velocityX, velocityY);
        // The fling velocity stands in for distance: a total of 20 with velocityY 3000 animates
        // the footer out.
        if (shouldSnap(child, velocityY, totalScroll)) {
            Logger.logDebug(TAG, "[onNestedPreFling] distanceY: ", totalScroll, " -> ", velocityY);
        }
        totalScroll += velocityY;
        // Leaves the decision to the base behavior rather than consuming the fling here.
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
