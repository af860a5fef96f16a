/*
 * Measures the view so that it takes the width offered by the parent's measure spec and a height
 * that keeps the drawable's aspect ratio; without a drawable of positive size it falls back to
 * normal image view measuring.
 */
package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

/**
 * 寬度取自 measure spec，高度依 drawable 的長寬比例決定
 */

class EtProportionalImageView : AppCompatImageView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable

        if (drawable == null
                || drawable.intrinsicWidth <= 0
                || drawable.intrinsicHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val usedWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            // Integer math truncates; e.g. width 1080 with a 400x300 drawable gives 1080 * 300 /
            // 400 = 810.
            setMeasuredDimension(
                    usedWidth,
                    usedWidth * drawable.intrinsicHeight / drawable.intrinsicWidth
            )
        }
    }
}
