/*
 * Shows a program's title, tag row and description in a vertical layout whose content section can
 * be folded and unfolded by tapping the title or a Lottie slide button. A styled attribute decides
 * at construction whether folding is enabled at all. Every state change goes through
 * applyExpanded, which drives the nested HeightAnimator, plays one half of the Lottie clip and
 * notifies the ExpandListener. Until the content container first gets a nonzero height,
 * applyExpanded only records the requested state, and a posted call applies it later. The setters
 * hide the slide button and collapse the content once both tags and description are hidden.
 */
package net.lantetix.phone.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds

class ProgramIntroView : LinearLayout {

    companion object

    /**
     * Notified after each applied state change; animate is true only for taps, though the height
     * change itself is animated either way.
     */
    interface ExpandListener {
        fun onExpandChanged(expanded: Boolean, animate: Boolean)
    }

    constructor(context: Context) : super(context) {
        initViews(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(attrs)
    }

    private var titleView: BaseTextView? = null
    private var contentContainer: ViewGroup? = null
    private var tagContainer: ProgramTagLayout? = null
    private var descriptionView: BaseTextView? = null
    private var slideButton: LottieAnimationView? = null

    private var heightAnimator: HeightAnimator? = null

    private var expandListener: ExpandListener? = null

    /**
     * Read from the first styleable attribute, default true; when false, applyExpanded ignores
     * every request and no click listeners are attached.
     */
    private var expandable = true
    private var expanded = true
    /**
     * Stays true until the content container is laid out with a positive height, and while true
     * applyExpanded stops after storing the state.
     */
    private var firstLayout = true

    fun initViews(attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs,
                ResourceIds.Styleables.ProgramIntroView
            ).also { array ->
                expandable =
                    array.getBoolean(0, true)
                array.recycle()
            }
        }
        inflate(context, R.layout.layout_program_intro, this)
        titleView = findViewById(R.id.title)
        contentContainer = findViewById(R.id.content_container)
        tagContainer = findViewById(R.id.tag_container)
        descriptionView = findViewById(R.id.description)

        if (expandable) {
            slideButton = findViewById(R.id.slide_button)
            titleView?.setOnClickListener(clickListener)
            slideButton?.setOnClickListener(clickListener)
        }

        // The content container must exist in the inflated layout, or this throws.
        heightAnimator = HeightAnimator(contentContainer!!)

        // Applies the pending expand state once the content has a real height.
        contentContainer?.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            if (firstLayout && bottom - top > 0) {
                firstLayout = false
                // Posting defers the stored state until after the current layout pass, when
                // HeightAnimator has already recorded the full height from that same layout.
                post {
                    applyExpanded(expanded, false)
                }
            }
        }
    }

    private val clickListener = OnClickListener {
        applyExpanded(!expanded, true)
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }

    fun setTags(tags: List<String>) {
        tagContainer?.removeAllViews()
        // Blank strings are dropped, so a list holding only blanks hides the tag row just as an
        // empty list does.
        tags.filter { it.isNotBlank() }
            .map { tagContainer?.addTag(it) }

        if (tagContainer != null && tagContainer!!.tagCount == 0) {
            tagContainer?.visibility = View.GONE
        } else {
            tagContainer?.visibility = View.VISIBLE
        }

        // Rechecked after each setter, since either setter may leave both sections hidden.
        updateSlideButtonVisibility()
    }

    fun setTagClickListener(listener: ProgramTagLayout.TagClickListener) {
        tagContainer?.setTagClickListener(listener)
    }

    fun setViewExpandedListener(listener: ExpandListener) {
        this.expandListener = listener
    }

    fun setDescription(desc: String?) {
        descriptionView?.text = desc

        if (desc.isNullOrEmpty()) {
            descriptionView?.visibility = View.GONE
        } else {
            descriptionView?.visibility = View.VISIBLE
        }

        updateSlideButtonVisibility()
    }

    fun setExpand(expand: Boolean) {
        applyExpanded(expand, false)
    }

    private fun applyExpanded(expand: Boolean, animate: Boolean) {
        // When folding is disabled, the state is not stored and the listener is not called.
        if (expandable == false) return
        expanded = expand

        // Before the first layout only the state is stored.
        if (firstLayout) return

        if (expand) {
            slideButton?.isSelected = true
            heightAnimator?.expand()
            // One Lottie clip holds both directions: expanding plays its first half, and
            // collapsing plays the second half.
            slideButton?.setMinAndMaxProgress(0f, .5f)
            slideButton?.playAnimation()
        } else {
            slideButton?.isSelected = false
            heightAnimator?.collapse()
            slideButton?.setMinAndMaxProgress(.5f, 1f)
            slideButton?.playAnimation()
        }

        // Also fires with animate false for calls from setExpand and updateSlideButtonVisibility.
        expandListener?.onExpandChanged(expand, animate)
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    /**
     * A null view counts as not hidden, which keeps the button visible; showing the button again
     * never re-expands the content.
     */
    private fun updateSlideButtonVisibility() {
        if (
            (descriptionView != null && descriptionView!!.visibility == View.GONE) &&
            (tagContainer != null && tagContainer!!.visibility == View.GONE)
        ) {
            if (expanded) {
                applyExpanded(false, false)
            }
            slideButton?.visibility = View.GONE
        } else {
            slideButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Animates a view's layout height between zero and the height it last had while expanded, and
     * switches its visibility at the ends.
     */
    class HeightAnimator(private val view: View) {

        private var expandAnimator: ValueAnimator? = null

        private var collapseAnimator: ValueAnimator? = null

        private var measuredHeight = 0
        private var expanding = false
        /**
         * Taken from the view's params at construction and restored after each expand, so the view
         * sizes itself normally again.
         */
        private var originalHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        init {
            expanding = true
            originalHeight = view.layoutParams.height

            // Remembers the full height while the view is expanded.
            view.addOnLayoutChangeListener { view, _, top, _, bottom, _, _, _, _ ->
                if (view == this.view && expanding && expandAnimator?.isRunning != true) {
                    // Skipped while collapsed or mid-expand, so intermediate heights never replace
                    // the full one; a 300 px content layout stores 300, and a later expand
                    // animates 0 to 300.
                    measuredHeight = bottom - top
                }
            }
        }

        fun expand() {
            expanding = true
            // A cancelled collapse still fires its onAnimationEnd and sets GONE, and the new
            // animator's onAnimationStart makes the view visible again.
            cancelAnimator(collapseAnimator)
            // Starts from the current height, so reversing a collapse halfway, at 120 px, animates
            // from 120 to measuredHeight.
            expandAnimator = createHeightAnimator(view.height, measuredHeight)
            expandAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Restoring the original params, for example WRAP_CONTENT, lets later content
                    // changes resize the view.
                    view.layoutParams.height = originalHeight
                    view.requestLayout()
                }
            })
            expandAnimator?.start()
        }

        fun collapse() {
            expanding = false
            cancelAnimator(expandAnimator)
            collapseAnimator = createHeightAnimator(view.height, 0)
            collapseAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            collapseAnimator?.start()
        }

        private fun cancelAnimator(animator: ValueAnimator?) {
            if (animator?.isRunning == true) {
                animator.cancel()
            }
        }

        private fun createHeightAnimator(from: Int, to: Int): ValueAnimator {
            return ValueAnimator.ofInt(from, to).apply {
                addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    // Each frame writes the height straight into the layout params and requests a
                    // new layout.
                    view.layoutParams.height = value
                    view.requestLayout()
                }
            }
        }
    }
}
