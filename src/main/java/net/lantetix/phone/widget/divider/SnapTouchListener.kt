/*
 * Catches horizontal swipes on a RecyclerView, jumps back to the snap helper's position, and then
 * hands the rest of the gesture to that item's view. ACTION_DOWN records the origin, and
 * ACTION_MOVE compares the distance travelled with a 30dp threshold converted to pixels.
 */
package net.lantetix.phone.widget.divider

import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.MotionEvent
import kotlin.math.abs

class SnapTouchListener(private val snapHelper: PositionSnapHelper, displayMetrics: DisplayMetrics) : RecyclerView.OnItemTouchListener {

    companion object {
        private const val MIN_SWIPE_DISTANCE = 30
    }

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private val minSwipeDistance: Float

    init {
        // Converts dp to pixels; at density 3 this gives 90px.
        this.minSwipeDistance = MIN_SWIPE_DISTANCE * displayMetrics.density
    }

    override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
        // Does nothing when no view holder exists at the snap position, for example when it is not
        // laid out.
        recyclerView.findViewHolderForAdapterPosition(snapHelper.getSnapPosition())?.itemView?.dispatchTouchEvent(motionEvent)
    }

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            downX = motionEvent.getX()
            downY = motionEvent.getY()
        }
        if (MotionEvent.ACTION_MOVE == motionEvent.action) {
            val deltaX = distance(motionEvent.getX(), downX)
            val deltaY = distance(motionEvent.getY(), downY)
            // Vertical motion wins ties and any vertical travel past the threshold. With deltaX
            // 100, deltaY 20 and a threshold of 90, neither test holds, so the swipe is
            // intercepted.
            if (deltaY > deltaX || deltaY > minSwipeDistance) {
                //swipe vertically, not swipe to the top intently
                return false
            } else if (deltaX > minSwipeDistance) {
                //swipe horizontally
                recyclerView.scrollToPosition(snapHelper.getSnapPosition())
                // Returning true makes RecyclerView send the rest of this gesture to onTouchEvent.
                return true
            }
        }
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {

    }

    private fun distance(x1: Float, x2: Float): Float {
        return abs(x1 - x2)
    }
}
