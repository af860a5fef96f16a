/*
 * Pull-to-refresh layout that stops taking over gestures that move sideways. On the down event it
 * stores the x position. On a move it declines to intercept once the finger has moved sideways
 * past the system touch slop, or while interception is disallowed, so the child view gets the
 * gesture. All other events go to the normal SwipeRefreshLayout handling.
 */
package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class EtSwipeRefreshLayout : SwipeRefreshLayout {

    private var downX = 0f
    private var touchSlop = 0
    private var interceptDisallowed: Boolean = false


    constructor(context: Context) : super(context) {
        val vc: ViewConfiguration = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val vc: ViewConfiguration = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> if (interceptDisallowed) {
                return false
            } else if (Math.abs(event.x - downX) > touchSlop) {
                return false
            }

            MotionEvent.ACTION_DOWN -> {
                val downEvent: MotionEvent = MotionEvent.obtain(event)
                downX = downEvent.x
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * While disallowed, move events are intercepted neither by this layout nor by its parent.
     */
    fun disallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // The flag stays set until this is called again with false, and the parent is told the
        // same so it won't take the events either.
        interceptDisallowed = disallowIntercept
        parent.requestDisallowInterceptTouchEvent(disallowIntercept)
    }
}
