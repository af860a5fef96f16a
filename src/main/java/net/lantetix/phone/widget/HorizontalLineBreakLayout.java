/*
 * Children are measured at their natural size, packed into rows, and given their final positions
 * within onMeasure itself. The first child of a row sets the row height, and every other child in
 * that row is stretched to it. columnSpace separates children and rowSpace separates rows. The
 * layout's height becomes the bottom of the last row.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.lantetix.phone.ResourceIds;

/**
 * A layout that places its children left to right and wraps to a new row
 * when the available width runs out. Children are laid out while measuring.
 */
public class HorizontalLineBreakLayout extends ViewGroup {
    private int columnSpace = 0;
    private int rowSpace = 0;

    public HorizontalLineBreakLayout(Context context) {
        this(context, null);
    }

    public HorizontalLineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute indexes follow the styleable's order: 1 is the row space and 0 the column
        // space, both 0 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.HorizontalLineBreakLayout);
        rowSpace = typedArray.getDimensionPixelSize(1, 0);
        columnSpace = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    /**
     * Neither setter requests a layout; a new value applies on the next measure pass.
     */
    public void setRowSpace(int rowSpace) {
        this.rowSpace = rowSpace;
    }

    public void setColumnSpace(int columnSpace) {
        this.columnSpace = columnSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int lineY = 0;
        int lineChildHeight = 0;

        int lineIndex = 0;
        int lineWidth = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, giving the child's natural size.
            child.measure(0, 0);

            // After this block, width holds the child's right edge
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int testLineWidth = lineWidth + width;
            // A child that overflows starts a new row unless the row is empty; if it is wider than
            // the layout it is clipped to widthSize. Example: widthSize 300, lineWidth 250, child
            // 80 gives 330, so it wraps and gets right edge 80.
            if (testLineWidth > widthSize) {
                if (lineWidth > 0) {
                    // 換行
                    lineIndex++;
                    lineWidth = 0;
                }
                if (width > widthSize) {
                    width = widthSize;
                }
            } else {
                width = testLineWidth;
            }

            int nextLineWidth = width + columnSpace;

            // When starting a row, lineY becomes the previous row's bottom plus rowSpace; with a
            // first row of height 40 and rowSpace 8, the second row starts at 48.
            if (lineWidth == 0) {
                // 換行
                if (lineIndex > 0) {
                    lineY = lineChildHeight + rowSpace;
                }
                lineChildHeight = height + lineY;
            }

            // The child is measured again to exactly its slot, so later children in a row take the
            // first child's height.
            child.measure(
                    MeasureSpec.makeMeasureSpec(width - lineWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lineChildHeight - lineY, MeasureSpec.EXACTLY));
            child.layout(lineWidth, lineY, width, lineChildHeight);
            lineWidth = nextLineWidth;
        }

        // With no children, lineChildHeight stays 0 and the height is 0.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lineChildHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 什麼都不做
    }
}
