/*
 * Indents each line of a paragraph by a fixed margin and draws the paragraph's number followed by
 * a period in that margin on its first line only.
 */
package net.lantetix.phone.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class OrderedListMarginSpan implements LeadingMarginSpan {
    private final int number;

    public OrderedListMarginSpan(int number) {
        this.number = number;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // 45 pixels for first and later lines alike, whatever the number's width.
        return 3 * 15;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first) {
            // The Paint is shared with text drawing, so its style is saved and restored around the
            // number.
            Paint.Style prevStyle = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            c.drawText(number + ".", x, baseline, p);
            p.setStyle(prevStyle);
        }
    }
}
