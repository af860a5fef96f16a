package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import net.lantetix.ETStarCN.R
import kotlin.math.roundToInt

/**
 * Lottie animation view which plays one frame range when toggled and another one when not.
 *
 * state 0: toggle is on, state 1: toggle is off.
 */

class EtLottieToggleView : LottieAnimationView {

    private var untoggledStartFrame = 0
    private var untoggledEndFrame = 0
    private var toggledStartFrame = 0
    private var toggledEndFrame = 0

    private var listener: OnToggleListener? = null

    private var toggled = false

    private var progress = 0.0f
    private var state = 1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(attrs)
    }


    /* ---  Public APIs  --- */

    override fun setProgress(progress: Float) {
        // Stores the raw progress so a later setState can place the same progress inside the new
        // state's frame range.
        this.progress = progress
        updateFrame(this.progress)
    }

    /**
     * Set current state toggled or not.
     */
    fun setToggled(toggled: Boolean) {
        // Unlike a click, this always notifies onToggled, even when the value is unchanged.
        setToggledStateChanged(toggled)
        listener?.onToggled(this.toggled)
    }

    /**
     * Changes state without notifying, so click handling can leave notification to shouldToggle.
     */
    private fun setToggledStateChanged(toggled: Boolean) {
        this.toggled = toggled

        if (this.toggled)
            setState(0)
        else
            setState(1)
    }

    /**
     * Set current state with state value.
     * state 0: toggled, 1: un-toggled.
     *
     * Any value other than 0 plays the un-toggled frame range.
     */
    fun setState(value: Int) {
        state = value

        if (state == 0)
            setMinAndMaxFrame(toggledStartFrame, toggledEndFrame)
        else
            setMinAndMaxFrame(untoggledStartFrame, untoggledEndFrame)

        // Re-applies the stored progress so the visible frame follows the switch of range at once.
        updateFrame(progress)
    }

    /**
     * Set OnToggleListener for toggle event callbacks.
     */
    fun setListener(listener: OnToggleListener?) {
        this.listener = listener

        if (listener == null)
            setOnClickListener(null)
        else {
            // A click only proposes the opposite value; the view changes only if shouldToggle
            // returns true.
            setOnClickListener {
                val needObject = toggled.not()

                if (listener.shouldToggle(needObject)) {
                    setToggledStateChanged(needObject)
                }
            }
        }
    }

    /**
     * If it is backed to intial progress point.
     */
    fun isProgressAtZero(): Boolean {
        // Exact float comparison: only a progress set to exactly 0 counts.
        return progress == 0.0f
    }


    /* ---  Private methods  --- */

    /**
     * Update Lottie animation frame according to the state and
     * progress parameters
     */
    private fun updateFrame(progress: Float) {
        if (state == 0) {
            val duration = toggledEndFrame - toggledStartFrame
            // With toggled frames 10..40 and progress 0.5, the frame is 10 + 30 * 0.5 = 25.
            setFrame((toggledStartFrame + duration * progress).roundToInt())
        } else {
            val duration = untoggledEndFrame - untoggledStartFrame
            // With untoggled frames 0..30 and progress 0.5, the frame is 0 + 30 * 0.5 = 15.
            setFrame((untoggledStartFrame + duration * progress).roundToInt())
        }
    }


    /**
     * Frames keep 0 when attrs is null or an attribute is absent, as with the one-argument
     * constructor.
     */
    private fun readAttributes(attributeSet: AttributeSet?) {
        attributeSet?.let {
            val ta = getContext().obtainStyledAttributes(it, R.styleable.EtLottieToggleView)

            // These indices are positions in the EtLottieToggleView styleable array and must
            // follow its attribute order.
            untoggledStartFrame = ta.getInteger(1, untoggledStartFrame)
            untoggledEndFrame = ta.getInteger(0, untoggledEndFrame)
            toggledStartFrame = ta.getInteger(3, toggledStartFrame)
            toggledEndFrame = ta.getInteger(2, toggledEndFrame)

            ta.recycle()
        }
    }

    /* ---  Classes and Interfaces  --- */

    interface OnToggleListener {
        fun shouldToggle(isToggled: Boolean): Boolean

        fun onToggled(isToggled: Boolean)
    }

    open class DefaultToggleListener : OnToggleListener {
        /**
         * Reports the proposed value through onToggled and always accepts it, so subclasses only
         * need to override onToggled.
         */
        override fun shouldToggle(isToggled: Boolean): Boolean {
            onToggled(isToggled)
            return true
        }

        override fun onToggled(isToggled: Boolean) {
            // Nothing here
        }
    }

    /* ---  Companion objects  --- */

    companion object

}
