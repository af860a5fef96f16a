/*
 * Draws an image span centered vertically on the line's text rather than sitting on the baseline.
 */
package net.lantetix.phone.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Vertical Aligned Image Span
 */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = this.drawable
        val metrics = paint.fontMetricsInt
        // The text spans y+ascent to y+descent, and this centers a drawable of height
        // bounds.bottom inside it: y=100, ascent=-40, descent=10 and bottom=20 give 75.
        val transY = (y + y + metrics.descent + metrics.ascent - drawable.bounds.bottom) / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
