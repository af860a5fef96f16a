/*
 * Touch listener that returns true for every event, consuming it so it goes no further.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.MotionEvent
import android.view.View

internal object TouchBlocker : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true // Block touch event.
    }
}
