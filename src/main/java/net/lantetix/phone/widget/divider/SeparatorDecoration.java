/*
 * Draws a provider-supplied drawable in the gap below each visible item and reserves that gap
 * through item offsets. getItemOffsets gives every item a bottom offset of getBottomHeight, and
 * only position 0 a top offset of getTopHeight. onDrawOver then paints the drawable across the
 * child's width over that bottom gap. isHidden only stops the drawing, so the gaps stay in place
 * even when separators are hidden.
 */
package net.lantetix.phone.widget.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter 中，在某個位置加上分隔符號。如卡片 Adapter 中，某兩張卡需加上分界線。
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private SeparatorProvider provider;

    public interface SeparatorProvider {

        /** 獲取分界符號的 Drawable */
        Drawable getSeparatorDrawable(int position);

        /** 在上方多出多少高度 */
        int getTopHeight(int position);

        /** 在下方多出多少高度 */
        int getBottomHeight(int position);

        /** 是否要隱藏分界 */
        boolean isHidden();
    }

    public SeparatorDecoration(SeparatorProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (provider == null || provider.isHidden())  return;
        if (parent.getAdapter() == null) {
            return;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child == null) continue;

            // Provider lookups use this adapter position, so the provider answers per data
            // position rather than per on-screen child.
            int position = parent.getChildAdapterPosition(child);
            drawSeparator(c, position, child);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (provider == null) return;

        final int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position get no offsets at all.
        if (position == RecyclerView.NO_POSITION) return;

        // 第一個加上 Top
        if (position == 0) {
            outRect.top = provider.getTopHeight(position);
        }

        // Bottom is set for every position, including the last one.
        outRect.bottom = provider.getBottomHeight(position);
    }

    private void drawSeparator(Canvas c, int position, View child) {
        if (provider == null) return;


        int height = provider.getBottomHeight(position);
        // A zero or negative height draws nothing even when a drawable exists; for example, height
        // 8 under a child ending at y 300 fills 300 to 308.
        if (height <= 0) return;

        Drawable drawable = provider.getSeparatorDrawable(position);
        if (drawable == null) return;

        float left = child.getLeft();
        float top = child.getBottom();
        float bottom = top + height;
        float right = child.getRight();

        if (top > bottom)
            return;

        drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
        drawable.draw(c);
    }

}
