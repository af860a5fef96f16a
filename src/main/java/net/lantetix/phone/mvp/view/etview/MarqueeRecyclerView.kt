/*
 * Scrolls the list sideways by one view width every delayMs and pauses while the user touches it.
 * start posts ScrollTask on a main-looper Handler, and each run posts itself again, so scrolling
 * goes on until stop removes the pending callback. The running flag keeps repeated start calls
 * from posting a second chain. Both the intercept and touch handlers pass events to handleTouch,
 * so a gesture may be seen twice, but the guarded start and stop ignore the repeat. A down stops
 * the cycle, and an up or cancel restarts it with a full delay.
 */
package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.animation.PathInterpolatorCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import net.lantetix.phone.util.Logger.logDebug

class MarqueeRecyclerView : RecyclerView {

    val runnable = ScrollTask()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    val delayMs = 4000L

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        handleTouch(e)
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        handleTouch(e)
        return super.onTouchEvent(e)
    }

    private fun handleTouch(e: MotionEvent?) {
        when (e?.actionMasked) {
            MotionEvent.ACTION_DOWN -> stop()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL
                -> start()
        }
    }

    fun start() {
        if (!running) {
            logDebug(TAG, "start")
            running = true
            handler.postDelayed(runnable, delayMs)
        }
    }

    fun stop() {
        if (running) {
            logDebug(TAG, "stop")
            running = false
            handler.removeCallbacks(runnable)
        }
    }

    inner class ScrollTask : Runnable {
        /**
         * Ease-in-out cubic bezier curve used for each page scroll.
         */
        private val interpolator: Interpolator = PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f)

        override fun run() {
            // Moves by measuredWidth, so on a 1080-pixel-wide view each step scrolls 1080 px and
            // then waits delayMs again.
            smoothScrollBy(measuredWidth, 0, interpolator)
            handler.postDelayed(this, delayMs)
        }
    }

    companion object {
        private val TAG = MarqueeRecyclerView::class.java.simpleName
    }
}
