package io.privobex.android.sdk.messaging.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.lantetix.ETStarCN.R;

/**
 * A {@link RecyclerView.ItemDecoration} for setting the layout dividers between the items in a list.
 */
class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Construct a {@link DividerItemDecoration} with the specified {@link Drawable} of drawing
     * the dividers.
     *
     * @param divider the {@link Drawable} to draw the dividers
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Called on every offset and draw pass. Any layout manager that is not a LinearLayoutManager
     * throws IllegalStateException.
     */
    private int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }

        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        // With no divider, no space is reserved and items sit directly against each other.
        if (divider == null) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Reserves a gap below each item that is exactly as tall as the divider. A horizontal
            // list reserves the gap to the right instead.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            // With no divider, the superclass onDrawOver gets the call and nothing is drawn here.
            super.onDrawOver(c, parent, state);
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Draws vertical dividers of the specified {@code parent}.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one child short, so no divider follows the last visible child. With zero or one
        // child, nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            // The divider starts to the right of the avatar column. Rows without that view get a
            // full-width divider. For example, left padding 16 and an avatar 48 wide give a left
            // edge of 64.
            final View avatar = child.findViewById(R.id.avatarColumn);
            final int avatarWidth = (avatar != null) ? avatar.getWidth() : 0;
            
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Math.round turns the float from getTranslationY into whole pixels before it is added to the
            // bottom edge.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + avatarWidth, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws horizontal dividers of the specified {@code parent}.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Unlike drawVertical, this also draws a divider after the last child.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
