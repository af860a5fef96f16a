/*
 * Adds spacing around RecyclerView items through item offsets and can paint that spacing with a
 * solid color. getItemOffsets branches on the layout manager. Grids share the spacing evenly
 * across their cells, and linear lists put the outer margins on the first and last items and
 * spacing after every other item. Other managers only log a warning. onDrawOver paints bars only
 * once a color is set, and only for linear layouts or one-span grids, using the edge margins to
 * inset each bar. SpacingProvider can remove the margins before a position or the spacing after
 * it.
 */
package net.lantetix.phone.widget.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.lantetix.phone.util.Logger;

/**
 * 自定義的 item 間距裝飾。支援 item 間距、以及 edge 各方向間距。
 */

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final String tag = SpacingDecoration.class.getSimpleName();
    private Margins edgeMargins = new Margins(); //分隔線兩端內縮
    private Margins itemMargins = new Margins(); //列表邊緣間距

    /**
     * verticalSpacing is the gap after each item in a vertical list or between grid rows, and
     * horizontalSpacing is the gap between grid columns or after each item in a horizontal list.
     */
    private float verticalSpacing; //垂直間距
    private float horizontalSpacing; //水平間距
    /**
     * Null until setDivider is called; while it is null, onDrawOver paints nothing but the offsets
     * still apply.
     */
    private Drawable divider; //間距顏色
    private SkipFilter skipFilter;
    private SpacingProvider spacingProvider;

    /**
     * 設置 item 間隔
     *
     * @param spacingProvider
     */
    public void setSpacingProvider(SpacingProvider spacingProvider) {
        this.spacingProvider = spacingProvider;
    }

    /**
     * 設置 item 內外距，(水平/垂直)
     *
     * @param margin
     */
    public void setItemMargins(float margin) {
        setItemMargins(margin, margin, margin, margin);
    }

    public void setItemMargins(float left, float top, float right, float bottom) {
        itemMargins.set(left, top, right, bottom);
    }

    /**
     * 設置item 間距，水平、垂直。
     *
     * @param spacing
     */
    public void setSpacing(float spacing) {
        setSpacing(spacing, spacing);
    }

    /**
     * 設置item 間距，分別設置水平、垂直。
     *
     * @param verticalSpacing
     * @param horizontalSpacing
     */
    public void setSpacing(float verticalSpacing, float horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * 只設置垂直間距（每個 item 之後的間距），水平間距不變。
     *
     * @param bottomSpacing 像素
     */
    public void setBottomSpacing(int bottomSpacing) {
        this.verticalSpacing = bottomSpacing;
    }

    /**
     * Spacing 填入顏色。
     *
     * @param dividerColor
     */
    public void setDivider(int dividerColor) {
        divider = new ColorDrawable(dividerColor);
    }

    /**
     * 設置分隔線兩端的內縮間距。
     *
     * @param leftRightMargin   起始端內縮間距
     * @param topBottomMargin   結束端內縮間距
     */
    public void setEdgeMargins(float leftRightMargin, float topBottomMargin) {
        // Only two values are kept: left and top both get the start inset, and right and bottom
        // both get the end inset. This is why the draw methods read top and bottom for one
        // orientation and left and right for the other.
        edgeMargins.set(leftRightMargin, leftRightMargin, topBottomMargin, topBottomMargin);
    }

    public interface SkipFilter {
        boolean shouldSkip(RecyclerView rv, int position);
    }

    public interface SpacingProvider {
        boolean isSpacingAfterDisabled(int position);
        boolean isSpacingBeforeDisabled(int position);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (shouldSkip(parent)) return;

        // isHorizontal is true when the list scrolls vertically; such lists get horizontal bars
        // under each child, and other lists get vertical bars after each child.
        boolean isHorizontal = parent.getLayoutManager().canScrollVertically();
        if (isHorizontal) {
            drawHorizontalDividers(canvas, parent);
        } else {
            drawVerticalDividers(canvas, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (RecyclerView.NO_POSITION == position) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager == null) {
            return;
        }
        int count = parent.getAdapter().getItemCount();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            getGridOffsets(gridLayoutManager, rect, position, count);

        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            getLinearOffsets(linearLayoutManager, rect, position, count);
        } else {
            Logger.logWarn(tag, "[getItemOffsets] unsupported LayoutManager: " + layoutManager);
        }
    }

    protected void getGridOffsets(GridLayoutManager layoutManager, Rect rect, int position, int count) {
        float left, top, right, bottom;
        int columnSize = layoutManager.getSpanCount();

        if (layoutManager.canScrollVertically()) { //橫向
            int colPosition = position % columnSize;
            // rowSize is count / columnSize rounded up. For example, 7 items in 3 columns give 3.
            int rowSize = (count + columnSize - 1) / columnSize;
            int rowPosition = position / columnSize;

            // Each column's left plus right equals gridCellWidth, so all columns keep the same
            // width. Example with 3 columns, spacing 12 and zero item margins: gridCellWidth is 8,
            // and the columns get left/right of 0/8, 4/4 and 8/0, giving 12 between neighbours and
            // 0 at the outer edges.
            float gridCellWidth = (horizontalSpacing * (columnSize - 1) + (itemMargins.left + itemMargins.right)) / (float) columnSize;

            // Only the first row gets the top margin and only the last row gets the bottom margin;
            // every other row gets the spacing after its position.
            top = position < columnSize ? itemMargins.top : 0;
            bottom = rowPosition == rowSize - 1 ? itemMargins.bottom : getBottomSpacing(position);

            if (columnSize == 1) {
                left = itemMargins.left;
                right = itemMargins.right;
            } else {
                left = colPosition * (gridCellWidth - itemMargins.left - itemMargins.right) / (float) (columnSize - 1) + itemMargins.left;
                right = gridCellWidth - left;
            }

        } else { //直向
            // Horizontally scrolling grids get the same split with the axes swapped: rowSize
            // counts the columns along the scroll direction and shares horizontalSpacing across
            // them, while the span count shares the bottom spacing across the cells stacked in
            // each column.
            int colPosition = position % columnSize;
            int rowSize = (count + columnSize - 1) / columnSize;
            int rowPosition = position / columnSize;

            float gridCellHeight = (getBottomSpacing(position) * (columnSize - 1) + (itemMargins.top + itemMargins.bottom)) / (float) columnSize;
            float gridCellWidth = (horizontalSpacing * (rowSize - 1) + (itemMargins.left + itemMargins.right)) / (float) rowSize;

            if (rowSize == 1) {
                left = itemMargins.left;
                right = gridCellWidth - left;
            } else {
                left = rowPosition * (gridCellWidth - itemMargins.left - itemMargins.right) / (float) (rowSize - 1) + itemMargins.left;
                right = gridCellWidth - left;
            }

            if (columnSize == 1) {
                top = itemMargins.top;
                bottom = itemMargins.bottom;
            } else {
                top = colPosition * (gridCellHeight - itemMargins.top - itemMargins.bottom) / (float) (columnSize - 1) + itemMargins.top;
                bottom = gridCellHeight - top;
            }
        }

        // Casting truncates, so fractional shares lose their fraction; for example, 8.67 becomes
        // 8.
        rect.set((int) left, (int) top, (int) right, (int) bottom);
    }

    protected void getLinearOffsets(LinearLayoutManager layoutManager, Rect rect, int position, int count) {
        float left, top, right, bottom;
        // When the provider disables spacing before this position, the outer margins start at
        // zero; the spacing after the item still comes from the checks below.
        boolean spacingBeforeDisabled = spacingProvider != null
                && spacingProvider.isSpacingBeforeDisabled(position);

        if (spacingBeforeDisabled) {
            left = top = right = bottom = 0;
        } else {
            left = itemMargins.left;
            right = itemMargins.right;
            top = itemMargins.top;
            bottom = itemMargins.bottom;
        }

        // Example for a vertical list of 3 items with all margins 10 and vertical spacing 4: item
        // 0 gets top 10 and bottom 4, item 1 gets top 0 and bottom 4, and item 2 gets top 0 and
        // bottom 10; every item keeps left and right 10.
        if (layoutManager.canScrollVertically()) {
            if (position > 0) {
                top = 0;
            }
            if (position < count - 1) {
                bottom = getBottomSpacing(position);
            }

        } else {
            if (position > 0) {
                left = 0;
            }
            if (position < count - 1) {
                right = horizontalSpacing;
            }
        }

        rect.set((int)left, (int)top, (int)right, (int)bottom);
    }

    private boolean shouldSkip(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return true;
        }

        if (divider == null) {
            return true;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Grids whose span count exceeds 1 are spaced but never painted.
        return layoutManager instanceof GridLayoutManager
                && ((GridLayoutManager) layoutManager).getSpanCount() > 1;
    }

    protected void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        if (verticalSpacing <= 0) return;

        // Each bar runs from the child's left plus the start inset to its right minus the end
        // inset, and children whose insets cross are skipped.
        float leftBound = edgeMargins != null ? edgeMargins.top : 0;
        float rightBound = edgeMargins != null ? edgeMargins.bottom : 0;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            if (child == null || (skipFilter != null && skipFilter.shouldSkip(parent, position)))
                continue;

            float left = child.getLeft() + leftBound;
            float right = child.getRight() - rightBound;
            if (left > right) continue;
            float top = child.getBottom();
            // The bar height follows getBottomSpacing, so a position whose spacing-after is
            // disabled gets a zero-height bar, matching its zero offset.
            float bottom = top + getBottomSpacing(position);
            if (top > bottom) continue;
            drawRect(c, left, top, right, bottom);
        }
    }

    protected float getBottomSpacing(int position) {
        boolean spacingAfterDisabled = spacingProvider != null &&
                spacingProvider.isSpacingAfterDisabled(position);

        // Offsets and drawing both use this value, so the painted bar matches the reserved gap: 0
        // when the provider disables spacing after this position, otherwise verticalSpacing.
        return spacingAfterDisabled ? 0 : verticalSpacing;
    }

    protected void drawVerticalDividers(Canvas c, RecyclerView parent) {
        if (horizontalSpacing <= 0) return;

        float topBound = edgeMargins != null ? edgeMargins.left : 0;
        float bottomBound = edgeMargins != null ? edgeMargins.right : 0;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child == null) continue;
            int position = parent.getChildAdapterPosition(child);

            if (skipFilter != null && skipFilter.shouldSkip(parent, position))
                continue;

            // Here left and right hold the vertical extent and top and bottom the horizontal one.
            // drawRect receives them swapped back, so the bar starts at the child's right edge and
            // is horizontalSpacing wide. It runs from the child's top plus the start inset to its
            // bottom minus the end inset.
            float left = child.getTop() + topBound;
            float right = child.getBottom() - bottomBound;
            float top = child.getRight();
            float bottom = top + horizontalSpacing;
            if (left > right || top > bottom) continue;
            drawRect(c, top, left, bottom, right);
        }
    }

    protected void drawRect(Canvas c, float left, float top, float right, float bottom) {
        if (divider != null) {
            divider.setBounds((int) left, (int) top, (int) right, (int) bottom);
            divider.draw(c);
        }
    }

    /**
     * A plain mutable holder; set overwrites all four sides at once.
     */
    private class Margins {
        public float left = 0f;
        public float top = 0f;
        public float right = 0f;
        public float bottom = 0f;

        public void set(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
