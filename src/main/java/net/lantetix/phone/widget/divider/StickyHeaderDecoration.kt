package net.lantetix.phone.widget.divider

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * A sticky header decoration for [RecyclerView] that sticks to the top
 * and pushes the next sticky header when they converge.
 * Clicks on the header's see-all icon or text are passed to [StickyHeaderListener.onHeaderClick].
 */
class StickyHeaderDecoration
/**
 * Creates a sticky header decoration for [RecyclerView]. In order to find the header associated with the first
 * visible list item, the decoration needs to identify the header. It does so by querying the [StickyHeaderListener] for the top item.

 * @param listener the listener
 */
(recyclerView: RecyclerView, private val listener: StickyHeaderListener, private val stickyOffset: Float
): RecyclerView.ItemDecoration() {
    // Stays 0 until the first header is measured, so before that only touches at y <= 0 fall in
    // the header band.
    private var measuredHeight: Int = 0
    private var headerView: View? = null
    // Rewritten on every draw pass with the top child's position, even when that child has no
    // sticky header.
    private var stickyPosition = RecyclerView.NO_POSITION

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
                // Any down inside the header band is consumed, not only taps on see-all. The rest
                // of the gesture then goes to the empty onTouchEvent, so the list does not receive
                // it.
                if (motionEvent.y <= measuredHeight && motionEvent.action == MotionEvent.ACTION_DOWN &&
                        hasStickyHeader(stickyPosition)) {
                    handleClick(motionEvent)
                    return true
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {}

            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {}
        })
    }

    private fun handleClick(event: MotionEvent) {
        if (headerView == null) return
        val x = event.x.toInt()
        val y = event.y.toInt()
        headerView?.run {
            val seeAllIcon = findViewById<View>(net.lantetix.ETStarCN.R.id.see_all_icon)
            val seeAllText = findViewById<View>(net.lantetix.ETStarCN.R.id.see_all_text)
            // left/top/right/bottom are relative to each view's parent, so the hit test only lines
            // up where that parent sits at the header's origin.
            if (isPointInside(seeAllIcon, x, y) || isPointInside(seeAllText, x, y)) {
                listener.onHeaderClick(stickyPosition)
            }
        }
    }

    private fun isPointInside(view: View?, x: Int, y: Int): Boolean {
        // Right and bottom edges are exclusive. Hidden or missing views never match.
        return view != null && view.visibility == View.VISIBLE && x>=view.left && x<view.right &&
                y>=view.top && y<view.bottom
    }

    // draws the header of the top child, pushed up by the next header when they meet
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // An empty list draws nothing.
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        stickyPosition = topChildPosition
        if (!hasStickyHeader(topChildPosition)) {
            return
        }
        val headerView = obtainHeader(topChildPosition, parent)
        measureHeader(parent, headerView)
        // When no child overlaps the header's bottom line, no header is drawn at all.
        findHeaderView(parent, headerView.bottom)?.let {
            // Pushes only when the overlapping child starts below the top and is itself a header
            // item.
            if (it.top > 0 && listener.hasHeader(parent.getChildAdapterPosition(it))) {
                drawPushedHeader(canvas, headerView, it)
            } else {
                drawHeader(canvas, headerView)
            }
        }
    }

    private fun hasStickyHeader(childPosition: Int): Boolean {
        if (childPosition == RecyclerView.NO_POSITION) return false
        val headerPosition = listener.findHeaderPosition(childPosition)
        // isHeaderDisabled is asked with the child position, not the header position.
        return headerPosition != RecyclerView.NO_POSITION && !listener.isHeaderDisabled(childPosition)
    }

    private fun obtainHeader(childPosition: Int, parent: RecyclerView): View {
        val headerPosition = listener.findHeaderPosition(childPosition)
        val layout = listener.getHeaderLayoutRes(headerPosition)
        // Inflated once with the first header's layout. Later calls rebind the same view whatever
        // layout res they report.
        if (headerView == null) {
            headerView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            // The divider is forced visible in the sticky copy only.
            headerView?.findViewById<View>(net.lantetix.ETStarCN.R.id.divider)?.visibility = View.VISIBLE
        }
        val headerView = headerView as View
        listener.bindHeader(headerView, headerPosition)
        return headerView
    }

    private fun drawHeader(canvas: Canvas, header: View) {
        canvas.run {
            save()
            translate(0f, 0f)
            header.draw(this)
            restore()
        }
    }

    private fun drawPushedHeader(canvas: Canvas, header: View, nextHeader: View) {
        canvas.run {
            save()
            // Header height 50 with the next header's top at 30 draws the header at -20, so its
            // bottom meets the next header.
            translate(0f, (nextHeader.top - header.height).toFloat())
            header.draw(this)
            restore()
        }
    }

    private fun findHeaderView(parent: RecyclerView, headerBottom: Int): View? {
        var result: View? = null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Picks the first child crossing the header's bottom line, with stickyOffset extending
            // each child's bottom. For example, header bottom 50, offset 10 and a child spanning
            // 0..45 give 55 > 50, so it is picked.
            if (child.bottom + stickyOffset > headerBottom && child.top <= headerBottom) {
                // found nextHeader
                result = child
                break
            }
        }
        return result
    }

    private fun measureHeader(group: ViewGroup, headerView: View) {
        // Specs for parent (RecyclerView)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(group.width, View.MeasureSpec.EXACTLY)
        // Height is unspecified so the header takes its own height, while width is exactly the
        // list width minus horizontal padding.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(group.height, View.MeasureSpec.UNSPECIFIED)
        // Specs for children (headers)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, group.paddingLeft + group.paddingRight,
                headerView.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, group.paddingTop + group.paddingBottom,
                headerView.layoutParams.height)
        headerView.measure(childWidthSpec, childHeightSpec)
        // Also defines the touch band checked in onInterceptTouchEvent.
        measuredHeight = headerView.measuredHeight
        // Laid out at the origin; pushed drawing moves it only through canvas translation.
        headerView.layout(0, 0, headerView.measuredWidth, measuredHeight)
    }

    interface StickyHeaderListener {
        /**
         * 點擊header的回呼函數。
         * @param itemPosition      點擊時置頂的項目位置
         */
        fun onHeaderClick(itemPosition: Int)

        /**
         * Returns the position of the header for the child at the given 'childPosition'. If the child does not
         * have a header, then a '-1' value should be returned.

         * @param childPosition the adapter position of the child for which to retrieve its header position.
         * @return the adapter position of the header for the given child position or -1 if there is no
         * header for the child.
         */
        fun findHeaderPosition(childPosition: Int): Int

        /**
         * Returns the layout resource ID of the header view for the header at the given 'position'.

         * @param position the position of the header.
         * @return the layout resource ID of the header view.
         */
        fun getHeaderLayoutRes(position: Int): Int

        /**
         * Binds the data for the given header at the given 'position'.

         * @param hasHeaderPosition the position of the header to bind.
         */
        fun bindHeader(headerView: View, hasHeaderPosition: Int)

        /**
         * Returns whether the item at the given position pushes the sticky header up when it reaches it.
         */
        fun hasHeader(headerPosition: Int): Boolean

        /**
         * Checks if no sticky header should be drawn for the list item at the given 'position'.
         */
        fun isHeaderDisabled(position: Int): Boolean
    }
}
