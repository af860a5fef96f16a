package net.lantetix.phone.widget.bar

import android.view.View

/**
 * a holder of a [View.OnClickListener] together with an adapter position
 */
interface ClickListenerHolder {
    /**
     * Accepts null for the listener.
     */
    fun setOnClickListener(listener: View.OnClickListener?)
    fun setPosition(position: Int)
}
