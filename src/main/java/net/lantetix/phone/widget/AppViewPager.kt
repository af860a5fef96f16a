/*
 * Wraps ViewPager so that swiping between pages can be turned off; setSwipeEnabled flips one flag
 * that both touch hooks check on every event.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class AppViewPager : ViewPager {
    private var swipeEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSwipeEnabled(enable: Boolean) {
        swipeEnabled = enable
    }

    /**
     * Returning false here keeps the pager from taking the gesture away from its children while
     * swiping is disabled.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent?) =
        if (swipeEnabled) super.onTouchEvent(ev) else false
}
