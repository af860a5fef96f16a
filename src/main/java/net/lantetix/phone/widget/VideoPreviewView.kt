/*
 * Draws a center-cropped thumbnail inside a border formed by the background drawable and equal
 * padding, plus an optional caption. When setText gives non-empty text, onDraw adds a vertical
 * gradient band along the bottom inside the border, then the caption centered horizontally over
 * it, using bounds measured once in setText.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import net.lantetix.ETStarCN.R

class VideoPreviewView(context: Context) : android.support.v7.widget.AppCompatImageView(context) {
    private var text: String? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint = Paint()
    private val textBounds = Rect()
    private val gradientStart: Int
    private val gradientEnd: Int
    private var shadeHeight: Float = 0f
    private var bottomMargin: Float = 0f
    private var borderWidth: Int = 0

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        background = ContextCompat.getDrawable(context, R.drawable.bg_preview_video)
        // With padding equal to the border width on every side, cropping to padding keeps the
        // image off the border drawn by the background.
        cropToPadding = true
        borderWidth = resources.getDimensionPixelSize(R.dimen.video_preview_border_width)
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth)

        textPaint.color = ContextCompat.getColor(context, R.color.common_w1)
        textPaint.textSize = resources.getDimension(R.dimen.thumbnail_text)
        bottomMargin = resources.getDimension(R.dimen.basic_margin_x2)
        gradientStart = ContextCompat.getColor(context, R.color.thumbnail_gradient_start)
        gradientEnd = ContextCompat.getColor(context, R.color.thumbnail_gradient_end)
        shadeHeight = resources.getDimension(R.dimen.thumbnail_shade_height)
    }

    fun setText(text: String?) {
        this.text = text
        if (!text.isNullOrEmpty()) {
            // Bounds are measured here rather than on every draw; for empty text the old bounds
            // stay but are never used.
            textPaint.getTextBounds(text, 0, text!!.length, textBounds)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!text.isNullOrEmpty()) {
            drawGradient(canvas)
            drawLabel(canvas)
        }
    }

    private fun drawLabel(canvas: Canvas?) {
        val text = text
        // Text that is only whitespace passes the isNullOrEmpty check in onDraw, so it gets the
        // gradient but no caption.
        if (text.isNullOrBlank()) {
            return
        }

        // For example, a width of 300 px and text 100 px wide give x = 100; y is the baseline,
        // bottomMargin above the bottom edge.
        val labelX = (measuredWidth - textBounds.width()) / 2f
        val labelY = measuredHeight - bottomMargin
        canvas?.drawText(text, labelX, labelY, textPaint)
    }

    private fun drawGradient(canvas: Canvas?) {
        val left = 0f + borderWidth
        // For example, height 200, shadeHeight 60 and border 4 give a band from y 136 to 196,
        // spanning x 4 to the width minus 4.
        val top = measuredHeight - shadeHeight - borderWidth
        val right = measuredWidth - borderWidth.toFloat()
        val bottom = measuredHeight - borderWidth.toFloat()

        // The shader is rebuilt on each draw, so the gradient follows the current height.
        gradientPaint.shader = LinearGradient(0f, top, 0f, bottom, gradientStart, gradientEnd, Shader.TileMode.CLAMP)
        canvas?.drawRect(left, top, right, bottom, gradientPaint)
    }
}
