package net.lantetix.phone.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * [TextSwitchView] shows String data in an animated manner (as a TextSwitcher that switches
 * in/out with animations).
 */
class TextSwitchView : FrameLayout {
    /**
     * Null or empty shows no text; single entries may be null.
     */
    private var texts: List<String?>? = null
    /**
     * Position of the next text to show; setList resets it to 0 and showNext wraps it, so it stays
     * below the list size.
     */
    private var index: Int = 0
    private var running: Boolean = false
    private val textSwitcher: TextSwitcher
    private val flipTask: Runnable

    constructor(context: Context) : super(context) {
        textSwitcher = TextSwitcher(context)
        flipTask = FlipTask()
        setupAnimations(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        textSwitcher = TextSwitcher(context)
        flipTask = FlipTask()
        setupAnimations(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
        defStyle) {
        textSwitcher = TextSwitcher(context)
        flipTask = FlipTask()
        setupAnimations(attrs, defStyle)
    }

    private fun setupAnimations(attrs: AttributeSet?, defStyle: Int) {
        // animation 1: slide up the text and gain opacity as the text appears
        val animIn = AnimationSet(true)
        // Keeps the end state, so the incoming text stays in place at full opacity.
        animIn.fillAfter = true
        animIn.duration = 300
        // Offsets are in pixels: the new text rises from 100 px below its resting place.
        val slideUpIn = TranslateAnimation(0f, 0f, 100f, 0f)
        val fadeInDyn = AlphaAnimation(0f, 1f)
        animIn.addAnimation(slideUpIn)
        animIn.addAnimation(fadeInDyn)

        // animation 2: slide up the text and lose opacity as the text goes away
        val animOut = AnimationSet(true)
        animOut.fillAfter = true
        animOut.duration = 300
        // The old text moves 40 px up while fading out.
        val slideUpOut = TranslateAnimation(0f, 0f, 0f, -40f)
        val fadeOutDyn = AlphaAnimation(1f, 0f)
        animOut.addAnimation(slideUpOut)
        animOut.addAnimation(fadeOutDyn)

        // assign the animations and we're good to go
        textSwitcher.inAnimation = animIn
        textSwitcher.outAnimation = animOut

        textSwitcher.setFactory {
            // create a TextView which will be used by TextSwitchView for displaying text
            val view = TextView(this@TextSwitchView.context, attrs, defStyle)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            view.layoutParams = params
            view.isSingleLine = true
            view.ellipsize = TextUtils.TruncateAt.END
            view
        }

        addView(textSwitcher)
    }

    /**
     * Sets the list of texts for this view. If [start] has been called,
     * [TextSwitchView] will show each text in an animated manner.
     *
     * @param list the list of [String]
     */
    fun setList(list: List<String?>?) {
        // cancel any pending switch first
        removeCallbacks(flipTask)

        // Starts again at 0 so the index cannot point past the end of a shorter list.
        texts = list
        index = 0

        if (running) {
            showNext()
        }
    }

    /**
     * Starts the timer to showing texts in an animated manner.
     */
    fun start() {
        if (running) {
            return
        }
        // Set before showNext so the flip it posts passes FlipTask's running check.
        running = true

        showNext()
    }

    /**
     * Stops switching texts.
     */
    fun stop() {
        if (!running) {
            return
        }
        running = false

        // stop from flipping
        removeCallbacks(flipTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // refresh when being attached
        if (running) {
            // Detaching removed the pending flip, and one posted before attaching is removed here,
            // so the chain is restarted once.
            removeCallbacks(flipTask)
            showNext()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // stop from flipping
        removeCallbacks(flipTask)
    }

    /**
     * Shows texts[index], then advances with wraparound: with 3 texts the index goes 0, 1, 2, 0.
     * Each call posts at most one flip, 3000 ms later; a single text is shown once and not
     * rescheduled.
     */
    private fun showNext() {
        val list = texts
        if (list == null || list.isEmpty()) {
            // Nothing is posted here, so flipping stays stopped until setList or start is called
            // again.
            textSwitcher.setText(null)
            return
        }

        // show content
        textSwitcher.setText(list[index])
        // update index
        index++
        index %= list.size
        // call refresh to delay-execute if size > 1
        if (list.size > 1) {
            // post delayed to show the next text
            postDelayed(flipTask, 3000)
        }
    }

    private inner class FlipTask : Runnable {
        override fun run() {
            // Skips the flip once stop() has cleared running.
            if (running) {
                showNext()
            }
        }
    }

    companion object

}
