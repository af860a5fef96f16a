/*
 * A ConstraintLayout that builds an icon, a description and a button in code. One ConstraintSet
 * positions all three and is applied once. Each PageState maps to its icon, text and button
 * resources. Attributes supply only the Default page. Other pages must be registered through
 * putPageResources before showPage, or showPage changes nothing. A button click reports the
 * current page to the listener.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds

class WarningPageView : ConstraintLayout {

    /**
     * The ordinals are the keys into layoutResources.
     */
    enum class PageState {
        Default,
        Empty,
        Reload,
        Live
    }

    private var buttonClickListener: OnButtonClickListener? = null
    /**
     * This changes only when applyPage finds resources for the page. It is passed to the button
     * listener on click.
     */
    private var currentPage = PageState.Default
    // 1 selects the dark text style, anything else the default one
    private var uiMode = 0

    private lateinit var layoutResources: SparseArray<LayoutResources>
    private lateinit var iconView: ImageView
    private lateinit var descriptionView: TextView
    private lateinit var actionButton: Button

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // This must run first: it creates layoutResources and reads uiMode, which setUiMode below
        // needs.
        loadAttributes(attrs)
        val layoutConstraintSet = ConstraintSet()
        // The set is cloned from the still-empty layout. Constraints for all three children are
        // added to it and applied together at the end.
        layoutConstraintSet.clone(this)

        val iconSize = context.resources.getDimensionPixelSize(R.dimen.reload_icon_size)
        val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.reload_icon_left_right_padding)
        iconView = ImageView(context).apply {
            id = R.id.et_warning_icon
            layoutConstraintSet.apply {
                constrainMaxHeight(id, iconSize)
                constrainMaxWidth(id, iconSize)
                connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, horizontalMargin)
                connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, horizontalMargin)
                // The icon's bottom is tied to the description, which is added later. That id
                // resolves only when applyTo runs.
                connect(id, ConstraintSet.BOTTOM, R.id.et_warning_description, ConstraintSet.TOP)
                setDimensionRatio(id, "W,1:1")
                setVerticalBias(id, 0.83f)
            }
        }.also {
            // A height of 0 lets the constraints and the 1:1 ratio size the icon, capped at
            // iconSize in each direction.
            this@WarningPageView.addView(it, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0))
        }

        descriptionView = TextView(context).apply {
            id = R.id.et_warning_description
            gravity = Gravity.CENTER
        }
        // This must come after descriptionView is created, because setUiMode styles that lateinit
        // view.
        setUiMode(uiMode)
        this.addView(descriptionView)
        layoutConstraintSet.apply {
            // A width of 0 stretches the text between the parent's left and right edges.
            constrainWidth(descriptionView.id, 0)
            constrainHeight(descriptionView.id, ViewGroup.LayoutParams.WRAP_CONTENT)
            connect(descriptionView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(descriptionView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(descriptionView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(descriptionView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }

        val buttonHorizontalMargin = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x5)
        actionButton = Button(context).apply {
            id = R.id.et_warning_button
            setBackgroundResource(R.drawable.btn_accent_bg)
            setPadding(buttonHorizontalMargin, 0, buttonHorizontalMargin, 0)
            setOnClickListener { buttonClickListener?.onButtonClick(currentPage) }
            TextViewCompat.setTextAppearance(this, R.style.EtButtonTheme)
        }.also {
            this@WarningPageView.addView(it)
        }

        layoutConstraintSet.apply {
            constrainWidth(actionButton.id, ViewGroup.LayoutParams.WRAP_CONTENT)
            constrainHeight(actionButton.id, ViewGroup.LayoutParams.WRAP_CONTENT)
            connect(actionButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(actionButton.id, ConstraintSet.TOP, descriptionView.id, ConstraintSet.BOTTOM)
            connect(actionButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(actionButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // A bias of 0.14 puts the button near the top of the space below the description,
            // while the icon's 0.83 puts it low in the space above.
            setVerticalBias(actionButton.id, 0.14f)
            applyTo(this@WarningPageView)
        }

        // This calls applyPage directly because currentPage already equals Default, so showPage
        // would return early.
        applyPage(PageState.Default)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        layoutResources = SparseArray()

        var icon: Int = R.drawable.ic_error_pic
        var text: Int = R.string.something_error
        var button: Int = R.string.dlg_btn_reload

        attrs?.let {
            // Any attribute that is missing falls back to the same default as the local above.
            // recycle releases the array.
            context.obtainStyledAttributes(it, ResourceIds.Styleables.WarningPageView)?.run {
                // indices into the WarningPageView styleable
                icon = getResourceId(2, R.drawable.ic_error_pic)
                text = getResourceId(1, R.string.something_error)
                button = getResourceId(0, R.string.dlg_btn_reload)
                uiMode = getInt(3, 0)
                recycle()
            }
        }

        // Only the Default page is registered here.
        putPageResources(PageState.Default, icon, text, button)
    }

    fun putPageResources(page: PageState, @DrawableRes iconRes: Int, @StringRes textRes: Int, @StringRes buttonTextRes: Int) {
        val resources = LayoutResources().apply {
            this.iconRes = iconRes
            this.textRes = textRes
            this.buttonTextRes = buttonTextRes
        }
        // A second call for the same page replaces its earlier resources.
        layoutResources.put(page.ordinal, resources)
    }

    /**
     * Any mode other than 1, including 0 from a missing attribute, uses the light style. This
     * restyles the text but does not store mode into uiMode.
     */
    fun setUiMode(mode: Int) {
        when (mode) {
            1 -> TextViewCompat.setTextAppearance(descriptionView, R.style.common_primary_text_l_dark)
            else -> TextViewCompat.setTextAppearance(descriptionView, R.style.common_primary_text_l)
        }
    }

    fun showPage(page: PageState) {
        // Repeat requests for the page already shown are ignored.
        if (currentPage == page) {
            return
        }
        applyPage(page)
    }

    private fun applyPage(page: PageState) {
        // A page with no registered resources is skipped, which leaves the previous content and
        // currentPage in place.
        layoutResources[page.ordinal]?.let {
            currentPage = page

            iconView.setImageResource(it.iconRes)
            descriptionView.setText(it.textRes)
            // A button text of 0 hides the button with INVISIBLE, which keeps its space, so the
            // layout does not shift. For example, putPageResources(Empty, icon, text, 0) gives
            // Empty no button.
            if (it.buttonTextRes > 0) {
                actionButton.setText(it.buttonTextRes)
                actionButton.visibility = View.VISIBLE
            } else {
                actionButton.visibility = View.INVISIBLE
            }
        }
    }

    fun setButtonClickListener(l: OnButtonClickListener?) {
        buttonClickListener = l
    }

    interface OnButtonClickListener {
        fun onButtonClick(page: PageState)
    }

    /**
     * The fields default to 0, and a 0 buttonTextRes hides the button in applyPage.
     */
    private inner class LayoutResources {
        @DrawableRes
        var iconRes: Int = 0

        @StringRes
        var textRes: Int = 0

        @StringRes
        var buttonTextRes: Int = 0
    }

    companion object
}
