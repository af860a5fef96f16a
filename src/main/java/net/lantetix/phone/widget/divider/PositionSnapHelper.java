/*
 * Snaps a LinearLayoutManager list so that the chosen item's start edge lines up with the list's
 * padded start, in either scroll direction, and records the snapped adapter position. findSnapView
 * picks the first visible item when at least half of it shows, and otherwise the next one.
 * findTargetSnapPosition takes the parent's fling target and clamps it to the last item. Both
 * paths go through updateSnapPosition, which stores snapPosition and calls the listener with the
 * old and new values only when the position changes. Orientation helpers are built on first use
 * and reused.
 */
package net.lantetix.phone.widget.divider;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

/**
 * 可設置LinearLayout 捲動時自動對齊的 position。支援水平、垂直捲動。
 */
public class PositionSnapHelper extends LinearSnapHelper {
    private OnSnapPositionChangeListener listener = null;
    /**
     * Stays NO_POSITION until a snap is found and returns to it after resetSnapPosition;
     * setSnapPosition writes it without notifying the listener.
     */
    private int snapPosition = RecyclerView.NO_POSITION;

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public interface OnSnapPositionChangeListener {
        /**
         * Snap position change callback
         * @param position new snap position
         */
        void onSnapPositionChange(int lastPosition, int position);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Only one slot of the pair is ever non-zero. canScrollHorizontally() picks which helper
        // measures and which slot holds the result.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
            out[1] = 0;
        } else {
            out[0] = 0;
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    public void setListener(OnSnapPositionChangeListener listener) {
        this.listener = listener;
    }

    public void setSnapPosition(int snapPosition) {
        this.snapPosition = snapPosition;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else {
            // Layout managers other than LinearLayoutManager get LinearSnapHelper's own choice of
            // view.
            return super.findSnapView(layoutManager);
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        // Any result at or beyond getItemCount() is clamped to getItemCount() - 1.
        int position = super.findTargetSnapPosition(lm, velocityX, velocityY);

        // align to last position when overscroll
        if (position >= lm.getItemCount()) {
            position = lm.getItemCount() - 1;
        }
        // The clamped value is stored and reported to the listener before it is returned. For
        // example, with 10 items a target of 12 becomes 9.
        updateSnapPosition(position);
        return snapPosition;
    }

    public void resetSnapPosition() {
        snapPosition = RecyclerView.NO_POSITION;
    }

    public int getSnapPosition() {
        return snapPosition;
    }

    /**
     * Measures from the child's decorated start rather than its center, so the snap moves the
     * item's leading edge to the padded start; for example, a child starting at 180 with start
     * padding 16 gives a distance of 164.
     */
    private int distanceToCenter(View targetView, OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView);
        final int containerCenter = helper.getStartAfterPadding();
        return childCenter - containerCenter;
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int firstPosition = linearManager.findFirstVisibleItemPosition();
            boolean isLastItem = linearManager.findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;

            // Gives no snap target when nothing is visible or when the last item is fully shown,
            // so the end of the list is left in place instead of being pulled back.
            if (firstPosition == RecyclerView.NO_POSITION || isLastItem) {
                return null; // align none
            }
            final View firstChild = layoutManager.findViewByPosition(firstPosition);
            final int childEnd = helper.getDecoratedEnd(firstChild);
            // Half visibility is tested on the end edge: with a 200-pixel item, an end at 120
            // keeps the first item, while an end at 80 moves on to firstPosition + 1.
            if (childEnd > 0 && childEnd >= helper.getDecoratedMeasurement(firstChild) / 2) {
                // first position if it is at least half visible
                updateSnapPosition(firstPosition);
                return firstChild;
            }

            int successPosition = firstPosition + 1;
            updateSnapPosition(successPosition);

            // May return null when the next position has no laid-out view; snapPosition has
            // already been updated to that position.
            return layoutManager.findViewByPosition(successPosition);
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    private void updateSnapPosition(int position) {
        // Repeated calls with the same position are silent, so the listener only sees real
        // changes.
        if (snapPosition != position) {
            int lastPosition = snapPosition;
            snapPosition = position;

            if (listener != null) {
                listener.onSnapPositionChange(lastPosition, position);
            }
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Built from the first layout manager passed in and kept for all later calls.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
