/*
 * Extends the circular avatar with a single letter drawn centred over it, taken from the first
 * character of prefix and painted in prefixColor. onDraw lets the parent draw the image and its
 * description first, then sizes and places the letter afresh on every draw.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds
import net.lantetix.phone.util.ViewUtils

/**
 * 頭像上的縮寫資訊
 */
class CircularPrefixView : CircleImageView {

  private var prefixColor = 0
  private var prefix: String? = null

  private val prefixBounds = Rect()
  private val prefixPaint = Paint()

  constructor(context: Context) : super(context) {
    init(context, null)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    init(context, attrs)
  }

  /**
   * Attribute index 0 is the letter colour resource.
   */
  private fun init(context: Context, attrs: AttributeSet?) {
    val ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.CircularPrefixView)
    val prefixTextColorRes = ta.getResourceId(0, R.color.common_b1)
    prefixColor = ContextCompat.getColor(context, prefixTextColorRes)
    ta.recycle()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawDescription(canvas)
  }

  /**
   * Runs from the parent's init during the parent constructor, before this class's fields are set,
   * so it may use only context.
   */
  override fun getDefaultBorderWidth() = ViewUtils.dpToPx(3, context.resources.displayMetrics)

  private fun drawDescription(canvas: Canvas) {
    prefix?.takeIf { it.isNotEmpty() }?.let { prefixText ->
      prefixBounds.setEmpty()
      // Width and height must be read before getTextBounds overwrites the same Rect with the glyph
      // box.
      canvas.getClipBounds(prefixBounds)
      val height = prefixBounds.height()
      val width = prefixBounds.width()
      val prefix = prefixText.substring(0, 1)

      prefixPaint.apply {
        style = Paint.Style.FILL_AND_STROKE
        color = prefixColor
        textAlign = Paint.Align.LEFT
        textSize = measuredWidth * 0.5f
        isAntiAlias = true

        getTextBounds(prefix, 0, prefix.length, prefixBounds)
        // Subtracting left and bottom cancels the glyph's offsets. Example: a 100 px clip with
        // glyph top -36 and bottom 0 gives baseline 68, so the glyph spans 32 to 68.
        val startX: Float = ((width - prefixBounds.width()) / 2f) - prefixBounds.left
        val startY: Float = ((height + prefixBounds.height()) / 2f) - prefixBounds.bottom
        canvas.drawText(prefix, startX, startY, prefixPaint)
      }
    }
  }

  fun setPrefix(prefix: String?) {
    if (prefix != this.prefix) {
      this.prefix = prefix
      invalidate()
    }
  }

  fun setPrefixColor(prefixColor: Int) {
    if (this.prefixColor != prefixColor) {
      this.prefixColor = prefixColor
      invalidate()
    }
  }

  companion object
}
