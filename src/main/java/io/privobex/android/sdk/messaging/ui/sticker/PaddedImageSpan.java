/*
 * An ImageSpan that adds horizontal padding on both sides of its drawable. It draws the image
 * shifted right by the padding and reports a width widened by twice the padding. For example, a 48
 * px wide drawable with padding 4 takes 56 px in the line and is drawn from x + 4, which leaves 4
 * px free after it.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

class PaddedImageSpan extends ImageSpan {

    private int padding = 0;

    public PaddedImageSpan(final Drawable drawable, final int verticalAlignment,
                           final int padding) {
        super(drawable, verticalAlignment);
        this.padding = padding;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start,
                     final int end, float x, final int top, final int y,
                     final int bottom, final Paint paint) {
        super.draw(canvas, text, start, end, x + padding, top, y, bottom, paint);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text,
                       final int start, final int end,
                       final Paint.FontMetricsInt fontMetricsInt) {
        return super.getSize(paint, text, start, end, fontMetricsInt) + padding * 2;
    }
}
