package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the top and bottom mask images depending on scroll position. setMasks must be called
 * before scrolling can update them.
 */
class RecyclerViewMaskSupport extends EmptyViewRecyclerView {

    private ImageView topMask;
    private ImageView bottomMask;

    public RecyclerViewMaskSupport(Context context) {
        super(context);
    }

    public RecyclerViewMaskSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewMaskSupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollMaskListener scrollListener;

    /**
     * The layout manager must be a LinearLayoutManager or a subclass such as GridLayoutManager, or
     * the cast in the listener fails.
     */
    private void updateMaskVisibility(final LinearLayoutManager layoutManager) {
        final int topVisible = layoutManager.findFirstVisibleItemPosition();

        // -1 means no position is available
        if (topVisible == -1) {
            return;
        }

        // The top mask shows while the first visible and first completely visible positions differ. INVISIBLE keeps its layout space.
        // Visibility is only changed when it differs, which avoids redundant view updates.
        if (topVisible != layoutManager.findFirstCompletelyVisibleItemPosition()) {
            if (topMask.getVisibility() != VISIBLE) {
                topMask.setVisibility(View.VISIBLE);
            }
        } else {
            if (topMask.getVisibility() != INVISIBLE) {
                topMask.setVisibility(View.INVISIBLE);
            }
        }

        final int bottomVisible = layoutManager.findLastVisibleItemPosition();
        final int end = layoutManager.findLastCompletelyVisibleItemPosition();

        // Same rule for the bottom mask, comparing the last visible with the last completely visible.
        if (bottomVisible != end) {
            if (bottomMask.getVisibility() != VISIBLE) {
                bottomMask.setVisibility(VISIBLE);
            }
        } else {
            if (bottomMask.getVisibility() != INVISIBLE) {
                bottomMask.setVisibility(INVISIBLE);
            }
        }
    }

    public void setMasks(ImageView topMask, ImageView bottomMask) {
        this.topMask = topMask;
        this.bottomMask = bottomMask;
        // Brings the masks to the front so they draw over the list content.
        this.topMask.bringToFront();
        this.bottomMask.bringToFront();

        // The null check means repeated setMasks calls swap the mask views but never pass a second
        // listener to addOnScrollListener().
        if (scrollListener == null) {
            scrollListener = new ScrollMaskListener();
            addOnScrollListener(scrollListener);
        }
    }

    public class ScrollMaskListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateMaskVisibility((LinearLayoutManager) getLayoutManager());
        }
    }
}
