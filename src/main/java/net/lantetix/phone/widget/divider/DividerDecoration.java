package net.lantetix.phone.widget.divider;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves gaps between grid cells: verticalDivider pixels between neighbouring columns and
 * horizontalDivider pixels below every row. A cell spanning the whole row gets no column gap.
 * Outer edges get no gap.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int verticalDivider;
    private int horizontalDivider;

    public void setVerticalDivider(int verticalDivider) {
        this.verticalDivider = verticalDivider;
    }

    public void setHorizontalDivider(int horizontalDivider) {
        this.horizontalDivider = horizontalDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.bottom = horizontalDivider;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int spanCount = gridLayoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        if (spanSize >= spanCount) {
            return;
        }
        // Each column gives up the same share, so all cells keep one width: with 4 columns and a
        // gap of 12, the left insets are 0, 3, 6, 9 and the right insets 9, 6, 3, 0.
        int column = lookup.getSpanIndex(position, spanCount);
        outRect.left = column * verticalDivider / spanCount;
        outRect.right = verticalDivider - (column + spanSize) * verticalDivider / spanCount;
    }
}
