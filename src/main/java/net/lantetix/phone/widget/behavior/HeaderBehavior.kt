/*
 * Keeps the dependent child pinned under a HeaderGroupView and lets vertical nested scrolling
 * slide that header between fully hidden (y = -height) and fully shown (y = 0). layoutDependsOn
 * stores the header, onDependentViewChanged follows its bottom edge, and onNestedPreScroll moves
 * it through scrollHeader, which returns 0 until a header is stored. After each nested scroll the
 * target's scroll is stopped and restarted with the flag bit set, so onStartNestedScroll turns
 * that restarted scroll down.
 */
package net.lantetix.phone.widget.behavior

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.NestedScrollingChild
import android.util.AttributeSet
import android.view.View
import net.lantetix.phone.widget.HeaderGroupView

class HeaderBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    // nested scrolls restarted with this flag are not accepted again by this behavior
    private val scrollFlags = 1024
    private var headerView: View? = null

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return if (dependency is HeaderGroupView) {
            headerView = dependency
            true
        } else {
            false
        }
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // The child's top should equal the header's bottom edge; returning true only when it moved
        // tells the coordinator a change happened.
        val futureY = dependency.y+dependency.height
        if (futureY != child.y) {
            child.y = futureY
            return true
        }
        return false
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // A scroll restarted by restartNestedScroll carries the flag bit and is refused here; any
        // other scroll is accepted only on the vertical axis.
        return if ((axes and scrollFlags) != 0) false
        else (axes and View.SCROLL_AXIS_VERTICAL) != 0
    }


    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Replaces whatever super put in consumed[1] and leaves consumed[0] untouched; dy is
        // negated because a positive dy pushes the header up.
        consumed[1] = scrollHeader(-dy)
    }

    /**
     * Moves the header by dy, clamped to [-height, 0], and returns the distance actually moved.
     * For height 100, y -30 and dy -50, y becomes -80 and 50 is returned; with dy -100, y stops at
     * -100 and 70 is returned.
     */
    private fun scrollHeader(dy:Int) : Int {
        val headerView = this.headerView ?: return 0
        val headerHiddenMax = -headerView.height.toFloat()
        val headerShowDefault = 0f
        var futureY = headerView.y + dy
        if (futureY < headerHiddenMax) {
            futureY = headerHiddenMax
        } else if (futureY > headerShowDefault) {
            futureY = headerShowDefault
        }
        // Truncated to Int, so fractional movement is dropped from the consumed amount.
        val offsets = (headerView.y - futureY).toInt()
        headerView.y = futureY
        return offsets
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        if (target is NestedScrollingChild) {
            restartNestedScroll(target)
        }

    }

    private fun restartNestedScroll(scrollingChild: NestedScrollingChild) {
        scrollingChild.stopNestedScroll()
        scrollingChild.startNestedScroll(scrollFlags or View.SCROLL_AXIS_VERTICAL)
    }
}
