/*
 * Shows a horizontal RecyclerView of subscription items, sized so that four and a half items span
 * the bar's width. Each constructor builds the list, its spacing decoration and its adapter, and
 * seeds the shared itemWidth from the screen width. onMeasure recomputes itemWidth from the
 * measured width. When the value changes, it posts RefreshTask, which rebinds every item so
 * ItemViewHolder.bindData applies the new width. Data and the click listener pass straight through
 * to the adapter. The adapter's holders pick an image source, show the optional label and cancel
 * image loads when recycled.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SubscriptionBean
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.ViewUtils
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

/**
 * [SubscriptionBar] contains a [RecyclerView] configured as an horizontal list view,
 * which displays [SubscriptionBean] data as label+image combination.
 * Note: if [SubscriptionBean.imageUrl] is empty, the image resource specified by
 * [SubscriptionBean.defaultImageRes] is shown, or the title on a circle background
 * when no such resource is set.
 */
class SubscriptionBar : FrameLayout {

    private val edgeMargin: Float
    private val itemSpacing: Float
    private val visibleItemCount: Float
    /**
     * Created in the property initializer, which runs after the superclass constructor, so context
     * is already set; each constructor then adds it as the bar's only child.
     */
    private var recyclerView: RecyclerView = RecyclerView(context)
    private var adapter: SubscriptionAdapter
    /**
     * Kept as one instance so removeCallbacks in onMeasure cancels exactly the task that was
     * posted earlier.
     */
    private val refreshTask: Runnable
    /**
     * Pixel width every item view is forced to. It is written by calculateItemWidth and read by
     * ItemViewHolder.bindData, so it must be computed before the adapter binds.
     */
    private var itemWidth: Int = 0

    /**
     * The three constructors repeat the same setup; a change to one must be copied to the other
     * two.
     */
    constructor(context: Context) : super(context) {
        edgeMargin = context.resources.getDimension(R.dimen.basic_margin_x3)
        itemSpacing = context.resources.getDimension(R.dimen.basic_margin_x4)
        visibleItemCount = 4.5f
        // Sets the bar's own params to full width and wrap height; a parent that adds this view
        // with its own params replaces them.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(recyclerView, params)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(itemSpacing)
        // The first margin is edgeMargin, the same value calculateItemWidth subtracts, so the two
        // stay in step only while they share this field.
        spacingDecoration.setItemMargins(edgeMargin,
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x2))

        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Seeds itemWidth from the screen width so items bound before the first measure already
        // have a size. If the measured width later equals the screen width, onMeasure posts no
        // refresh.
        calculateItemWidth(ViewUtils.getScreenWidth(context))
        Logger.logDebug(SubscriptionBar.TAG, "[init] itemWidth:  $itemWidth")
        // The loader is tied to this bar; the adapter uses it through loadImage and cancelLoad.
        adapter = SubscriptionAdapter(ImageLoader.forView(this))
        recyclerView.adapter = adapter
        setBackgroundColor(ContextCompat.getColor(context,
            R.color.subscription_item_background))
        refreshTask = RefreshTask()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        edgeMargin = context.resources.getDimension(R.dimen.basic_margin_x3)
        itemSpacing = context.resources.getDimension(R.dimen.basic_margin_x4)
        visibleItemCount = 4.5f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(recyclerView, params)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(itemSpacing)
        spacingDecoration.setItemMargins(edgeMargin,
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x2))
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        calculateItemWidth(ViewUtils.getScreenWidth(context))
        Logger.logDebug(SubscriptionBar.TAG, "[init] itemWidth:  $itemWidth")
        adapter = SubscriptionAdapter(ImageLoader.forView(this))
        recyclerView.adapter = adapter
        setBackgroundColor(ContextCompat.getColor(context,
            R.color.subscription_item_background))
        refreshTask = RefreshTask()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr) {
        edgeMargin = context.resources.getDimension(R.dimen.basic_margin_x3)
        itemSpacing = context.resources.getDimension(R.dimen.basic_margin_x4)
        visibleItemCount = 4.5f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(recyclerView, params)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(itemSpacing)
        spacingDecoration.setItemMargins(edgeMargin,
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x3),
                context.resources.getDimension(R.dimen.basic_margin_x2))
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        calculateItemWidth(ViewUtils.getScreenWidth(context))
        Logger.logDebug(SubscriptionBar.TAG, "[init] itemWidth:  $itemWidth")
        adapter = SubscriptionAdapter(ImageLoader.forView(this))
        recyclerView.adapter = adapter
        setBackgroundColor(ContextCompat.getColor(context,
            R.color.subscription_item_background))
        refreshTask = RefreshTask()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the size carried by the width spec, which is the width the parent offers, not the
        // result of super.onMeasure.
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val tmp = itemWidth
        calculateItemWidth(measuredWidth)
        Logger.logDebug(SubscriptionBar.TAG, "[onMeasure] itemWidth: $itemWidth")
        // try to call refreshTask if itemWidth has changed.
        if (tmp != itemWidth) {
            // Dropping a pending refresh first means several measure passes queue only one.
            // Posting defers the adapter notify until after the current measure pass.
            removeCallbacks(refreshTask)
            post(refreshTask)
        }
    }

    private fun calculateItemWidth(measuredWidth: Int) {
        // Spacing is counted for visibleItemCount.toInt() gaps, but the divisor keeps the
        // fraction. Example: width 1080, edge 36 and spacing 48 give (1080 - (36 + 48 * 4)) / 4.5
        // = 852 / 4.5 = 189.33, truncated to 189.
        itemWidth = ((measuredWidth - (edgeMargin +
                itemSpacing * visibleItemCount.toInt())) / visibleItemCount).toInt()
    }

    /**
     * Sets the list of data to present.
     * @param list list of data (or `null`)
     */
    fun setList(list: List<SubscriptionBean>?) {
        adapter.swapData(list)
    }

    /**
     * Sets the listener notified when an item is clicked.
     */
    fun setOnItemClickListener(listener: DataAdapter.OnItemClickListener?) {
        adapter.setOnItemClickListener(listener)
    }

    /**
     * + [SubscriptionAdapter] overrides [BaseImageAdapter]
     * + creates item view when [onCreateViewHolder] is called.
     */
    inner class SubscriptionAdapter constructor(imageLoader: ImageLoader) : BaseImageAdapter<SubscriptionBean, DataAdapter.BaseViewHolder<SubscriptionBean>>(imageLoader) {

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): DataAdapter.BaseViewHolder<SubscriptionBean> {
            // attachToRoot is false because RecyclerView attaches the view itself; parent is still
            // passed so the layout's params are generated for it.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout
                    .item_small_subscription, parent, false)
            return ItemViewHolder(itemView)
        }

        /**
         * + [ItemViewHolder] overrides [DataAdapter.BaseViewHolder]
         * + applies the computed item width to its item view.
         * + also binds/loads Image/Label when [bindData] is called.
         */
        inner class ItemViewHolder constructor(itemView: View) :
            DataAdapter.BaseViewHolder<SubscriptionBean>(itemView) {
            private var imageView: CircularPrefixView
            private var labelView: CircularPrefixView
            private var titleView: TextView

            init {
                imageView = itemView.findViewById(R.id.image)
                labelView = itemView.findViewById(R.id.label)
                titleView = itemView.findViewById(R.id.title)
            }

            override fun onClick(v: View) {
                super.onClick(v)
                // Forwards the holder's position to the listener set through
                // setOnItemClickListener; nothing is reported when no listener is set.
                onItemClickListener?.onItemClick(v, position)
            }

            override fun bindData(data: SubscriptionBean) {
                // A released holder keeps whatever it showed before, so no width, image or text is
                // applied to it.
                if (isReleased) {
                    // already released (don't load image)
                    return
                }
                // apply the computed item width to each item view
                if (itemView.layoutParams.width != itemWidth) {
                    // Changing the width only when it differs avoids touching params on every
                    // rebind; after RefreshTask the new itemWidth lands here.
                    itemView.layoutParams.width = itemWidth
                }
                // load image
                if (TextUtils.isEmpty(data.imageUrl)) {
                    // Integer.MIN_VALUE marks a bean without a default resource. With an empty
                    // imageUrl, a real resource id shows that image with no prefix, while
                    // MIN_VALUE shows the circle background with the title as prefix. A non-empty
                    // imageUrl is loaded and also clears the prefix.
                    if (data.defaultImageRes != Integer.MIN_VALUE) {
                        imageView.setImageResource(data.defaultImageRes)
                        imageView.setPrefix(null)
                    } else {
                        imageView.setImageResource(R.drawable.bg_subcategory_circle)
                        imageView.setPrefix(data.title)
                    }
                } else {
                    loadImage(imageView, data.imageUrl)
                    imageView.setPrefix(null)
                }
                // show/hide label
                if (TextUtils.isEmpty(data.label)) {
                    // GONE rather than INVISIBLE, so a hidden label takes no space in the item.
                    labelView.visibility = View.GONE
                } else {
                    labelView.visibility = View.VISIBLE
                    labelView.setPrefix(data.label)
                }
                // set title
                titleView.text = data.title
                // clear the image prefix and hide the label through the runner
                val runner: BlockRunner = NoopBlockRunner()
                runner.run {
                    imageView.setPrefix(null)
                    labelView.visibility = View.GONE
                }
            }

            override fun onRecycled() {
                super.onRecycled()
                // Cancelling the pending load keeps an image requested for the old bean from
                // appearing in the reused view.
                cancelLoad(imageView)
                labelView.visibility = View.GONE
                titleView.text = null
            }
        }
    }

    private inner class RefreshTask : Runnable {
        /**
         * Refreshes the adapter so items pick up the new item width.
         */
        override fun run() {
            // Rebinds all items. Each bindData call then sees the new itemWidth and resizes its
            // view.
            adapter.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Tag for this class's debug logs of itemWidth.
         */
        private val TAG = SubscriptionBar::class.java.simpleName
    }

}
