/*
 * Single-line text view that starts marquee scrolling only after its text has stayed unchanged for
 * a fixed delay while attached. TextView scrolls a marquee only while selected, so a posted
 * runnable sets selected when the delay ends. A text change or detach deselects and removes the
 * pending runnable, and each text change restarts the delay.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet

class MarqueeTextView : AppCompatTextView {

    companion object {
        private const val MARQUEE_DELAY_MS = 3000L
    }

    /**
     * One runnable per view, so removeCallbacks can cancel exactly what scheduleMarquee posted.
     */
    var marqueeRunnable: Runnable

    constructor(context: Context?) : super(context) {
        setSingleLine()
        isSelected = false
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRunnable = MarqueeStarter(this)
    }

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        setSingleLine()
        isSelected = false
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRunnable = MarqueeStarter(this)
    }

    constructor(context: Context?, set: AttributeSet?, defStyleAttr: Int) : super(context, set, defStyleAttr) {
        setSingleLine()
        isSelected = false
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRunnable = MarqueeStarter(this)
    }

    /**
     * Any edit stops the current scroll and restarts the delay from zero.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        cancelMarquee()
        scheduleMarquee()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleMarquee()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelMarquee()
    }

    private fun scheduleMarquee() {
        postDelayed(marqueeRunnable, MARQUEE_DELAY_MS)
    }

    /**
     * Deselecting stops any marquee already running, and removing the callback stops a pending
     * start.
     */
    private fun cancelMarquee() {
        isSelected = false
        removeCallbacks(marqueeRunnable)
    }

    /**
     * Holds its view and selects it, which starts the marquee set up by the constructors.
     */
    private class MarqueeStarter(private val textView: MarqueeTextView) : Runnable {
        override fun run() {
            textView.isSelected = true
        }
    }
}
