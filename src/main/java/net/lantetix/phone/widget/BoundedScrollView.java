/*
 * A ScrollView whose height can be capped by a maximum read from its layout attributes; only
 * measurement is changed.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.lantetix.phone.ResourceIds;

public class BoundedScrollView extends ScrollView {

    /**
     * Maximum height in pixels; 0, the default when no attribute is given, turns the cap off.
     */
    private int maxHeight = 0;

    public BoundedScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.BoundedScrollView);
            // Attribute 0 holds the cap as a dimension, converted to whole pixels.
            maxHeight = a.getDimensionPixelOffset(0, 0);
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An EXACTLY height is respected. For other modes the spec becomes AT_MOST with the size reduced
        // to min(maxHeight, given size), or to maxHeight when no size is given (UNSPECIFIED).
        if (MeasureSpec.EXACTLY != heightMode) {
            if (maxHeight > 0) {
                // For example with maxHeight 300: AT_MOST 500 becomes AT_MOST 300, AT_MOST 200
                // stays AT_MOST 200, and UNSPECIFIED becomes AT_MOST 300, so taller content
                // scrolls inside the cap.
                int heightSize = heightMode == MeasureSpec.UNSPECIFIED ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, heightSize), MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
