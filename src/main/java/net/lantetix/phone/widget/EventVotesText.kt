/*
 * Shows a label followed by a count in one TextView, with the count drawn in its own color. The
 * setters only record changes and mark the view dirty. The text is rebuilt only when
 * refreshIfDirty is called, so callers must call it after setting values. When the view is
 * inflated with attributes, the label is read from the first entry of the EventVotesText
 * styleable.
 */
package net.lantetix.phone.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build.VERSION_CODES
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds

class EventVotesText : LinearLayout {

    /**
     * Property initializers run before any secondary constructor body, so textView and countColor
     * already exist when applyAttributes is called.
     */
    private val textView = TextView(context)
    private var dirty = false
    private var count: String? = null
    private var label: String? = null

    @ColorInt
    private var countColor = ContextCompat.getColor(context, R.color.event_gold)

    constructor(context: Context?) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        applyAttributes(attrs)
    }

    /**
     * Called from each constructor; it reads the label, sets the id and the dark style, then adds
     * the text view at full width.
     */
    fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.EventVotesText)
            label = typedArray.getString(0)
            typedArray.recycle()
        }

        textView.id = R.id.event_votes_text
        applyLabelStyle(false)
        addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun applyLabelStyle(isLight: Boolean) {
        if (isLight) {
            TextViewCompat.setTextAppearance(textView, R.style.event_votes_label_light)
        } else {
            TextViewCompat.setTextAppearance(textView, R.style.event_votes_label_dark)
        }
    }

    /**
     * Equal values leave dirty unchanged, so repeating an update causes no rebuild; the same holds
     * for the other setters.
     */
    fun setLabel(label: String?) {
        if (this.label != label) {
            this.label = label
            dirty = true
        }
    }

    fun setCount(count: String?) {
        if (this.count != count) {
            this.count = count
            dirty = true
        }
    }

    fun setCountTextColor(@ColorInt color: Int) {
        if (this.countColor != color) {
            this.countColor = color
            dirty = true
        }
    }

    /**
     * Clears the flag before rebuilding, so the next rebuild waits for another change.
     */
    fun refreshIfDirty() {
        if (dirty) {
            dirty = false
            updateSpannableText()
        }
    }

    private fun updateSpannableText() {
        val label = getLabel()
        val count = getCount()
        // Label and count are joined by one space and the span starts after it; label "Votes" with
        // count "120" gives "Votes 120" with start 6, coloring "120", and a null label gives start
        // 1.
        val spannableString = SpannableString("$label $count")
        val start = label.length + 1
        spannableString.setSpan(ForegroundColorSpan(countColor), start, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    private fun getLabel() = label ?: ""

    private fun getCount() = count ?: ""

    companion object {
        private val TAG = EventVotesText::class.java.simpleName
    }
}
