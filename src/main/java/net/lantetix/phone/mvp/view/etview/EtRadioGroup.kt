/*
 * Builds a horizontal row of tabs from a list of NETabBean, each shown as an inner TabView that
 * swaps between a normal and a pressed icon. bindTabs creates the views and checks one of them. A
 * click on a tab goes through selectId, which unchecks the old view, checks the new one and passes
 * the tab to the listener. The field checkedId holds the view id of the checked tab, which is the
 * tab's id as an Int. Zero in that field means no tab is checked. release should be called when
 * the row is discarded so that pending icon loads are cleared.
 */
package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NETabBean
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.widget.AnimatedImageViewTarget

/**
 * A linear layout which shows the tabs aligned horizontally with un-checked and
 * checked state.
 */

class EtRadioGroup : LinearLayout {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: NETabBean)
    }

    var listener: OnTabSelectedListener? = null

    /**
     * Starts at 0, which selectId treats as "nothing checked"; a tab whose id is 0 therefore can't
     * be selected by selectId.
     */
    private var checkedId: Int = 0

    /**
     * Tab height is the screen width divided by this; e.g. 1080 px / 7.2 = 150 px.
     */
    private val heightRatio = 7.2f

    private var tabs: List<NETabBean> = ArrayList()


    constructor(context: Context?) : super(context) {
        setOrientation(HORIZONTAL)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setOrientation(HORIZONTAL)
    }


    /*
     * -----------------------------
     * Public APIs one by one.
     * -----------------------------
     */

    /**
     * load tabs and add TabView as tabs into the linear layout.
     */
    fun bindTabs(tabs: List<NETabBean>, checkedId: Int) {
        this.tabs = tabs

        // An empty list is stored but returns before removeAllViews, so the views already shown
        // stay on screen.
        if (this.tabs.isEmpty()) {
            return
        }
        // A non-empty list replaces the tabs shown so far.
        removeAllViews()

        val size: Int
        // The checkedId parameter is a list index, not a tab id: with 4 tabs, 5 falls back to
        // index 0. A negative value passes this test but never equals an index, so no tab is
        // checked.
        if (checkedId < this.tabs.size) {
            size = checkedId
        } else {
            size = 0
        }

        val screenWidth = getScreenWidth()
        // Every tab gets an equal share of the full screen width, not of this layout's width; e.g.
        // 1080 px over 4 tabs gives 270 px each.
        val width = screenWidth / this.tabs.size
        val height: Int = (screenWidth / heightRatio).toInt()

        var index = 0
        for (tab in this.tabs) {
            val tabView = TabView(getContext())
            // The tab id becomes the view id, which is what selectId, setChildChecked and
            // getCheckedItemResource match on.
            tabView.setId(tab.id.toInt())
            tabView.bindTab(tab)
            tabView.setOnClickListener { view -> selectId(view.id) }

            val params = LinearLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER
            addView(tabView, params)

            // setChecked(true) here and then setChildChecked inside selectId check the same view
            // twice. If the tab's id equals the checkedId left from an earlier bind, selectId
            // returns early and the listener is not called.
            if (index == size) {
                tabView.setChecked(true)
                selectId(tabView.id)
            } else {
                tabView.setChecked(false)
            }

            index++
        }
    }

    /**
     * Linear search of the current tabs for the one whose id matches checkedId; null if nothing is
     * checked or the id is no longer in the list.
     */
    fun getCheckedItemResource(): NETabBean? {
        for (tabResource in tabs) {
            if (tabResource.id.toInt() == checkedId) {
                return tabResource
            }
        }

        return null
    }

    /**
     * Drops the listener and lets each TabView clear its click listener and its image load; the
     * child views themselves stay in the layout.
     */
    fun release() {
        listener = null
        for (i in 0 until childCount) {
            val view = getChildAt(i)

            if (view is TabView) {
                view.release()
            }
        }
    }

    private fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)

        return metrics.widthPixels
    }

    private fun selectId(id: Int) {
        // A click on the tab that is already checked does nothing and does not call the listener
        // again.
        if (id == checkedId) {
            return
        }

        // clear previously checked
        if (checkedId != 0) {
            setChildChecked(checkedId, false)
        }

        // check in the new item
        if (id != 0) {
            setChildChecked(id, true)
        }

        setCheckedId(id)
    }

    private fun setChildChecked(childId: Int, checked: Boolean) {
        // Null if no view with that id exists, e.g. after bindTabs removed the old views, so the
        // call is skipped.
        val tab: TabView? = findViewById(childId)
        tab?.setChecked(checked)
    }

    private fun setCheckedId(id: Int) {
        checkedId = id
        // The listener gets the first tab whose id matches; if none matches, no callback is made.
        listener?.let { it ->
            val selected = tabs.firstOrNull() { it.id.toInt() == id }
            if (selected == null) {
                DirectBlockRunner()
            } else {
                it.onTabSelected(selected)
                NoopBlockRunner()
            }
            NoopBlockRunner()
        } ?: DirectBlockRunner()
    }

    /**
     * One tab with an icon and a title. The title colour marks the checked state. If the icon
     * loads, the title is hidden; if it fails, the title is shown instead.
     */
    private class TabView : ConstraintLayout {

        private var tab: NETabBean? = null
        private val iconLoader: ImageLoader
        private val checkedColor: Int
        private val uncheckedColor: Int
        private val requestOption: RequestOptions
        private lateinit var iconView: ImageView
        private lateinit var titleView: TextView
        private var imageTarget: AnimatedImageViewTarget<ImageView, Drawable>? = null

        constructor(context: Context) : super(context) {
            iconLoader = ImageLoader.forContext(context)

            checkedColor = ContextCompat.getColor(getContext(), R.color.common_b1)
            uncheckedColor = ContextCompat.getColor(getContext(), R.color.common_gr2)
            requestOption = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

            // Inflates into this view, so the layout must hold an ImageView with id image and a
            // TextView with id text for the two lookups below.
            inflate(getContext(), R.layout.layout_et_radio_button, this)
            iconView = findViewById(R.id.image)
            titleView = findViewById(R.id.text)
        }

        fun bindTab(tab: NETabBean) {
            this.tab = tab
            titleView.text = tab.title
        }

        fun setChecked(checked: Boolean) {
            // Before bindTab there is nothing to load, so the call is ignored.
            if (tab == null) {
                return
            }

            // Clears the previous target before a new one is made, so a load started for the old
            // state can't set its icon after the new one.
            iconLoader.clear(imageTarget)
            imageTarget = object : AnimatedImageViewTarget<ImageView, Drawable>(iconView) {
                public override fun setResource(resource: Drawable?) {
                    view.setImageDrawable(resource)
                }

                override fun onResourceReady(resource: Drawable,
                                             transition: Transition<in Drawable>?) {

                    super.onResourceReady(resource, transition)

                    iconView.visibility = View.VISIBLE
                    titleView.visibility = View.GONE
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    iconView.visibility = View.GONE
                    titleView.visibility = View.VISIBLE
                }
            }

            if (checked) {
                iconLoader
                        .load(tab!!.iconPressed)
                        .apply(requestOption)
                        .into(imageTarget!!)

                titleView.setTextColor(checkedColor)
            } else {
                iconLoader
                        .load(tab!!.icon)
                        .apply(requestOption)
                        .into(imageTarget!!)

                titleView.setTextColor(uncheckedColor)
            }
        }

        fun release() {
            // Clears the click listener set by bindTabs and the current icon load.
            setOnClickListener(null)

            iconLoader.clear(imageTarget)
        }
    }
}
