/*
 * Drives a RecyclerView list of video channel categories, where each bean's type picks one of four
 * row layouts: category headers, channel rows with a follow toggle and a horizontal video strip,
 * subscription bars, and bare video strips. swapData records where the header rows sit. The sticky
 * header decoration then calls findHeaderPosition, hasHeader and bindHeader to draw the current
 * header above the list. Every row sends its taps to the single actionListener, so that listener
 * must be set for clicks to do anything. readStatusTracker is read when video holders are built,
 * so it must be assigned before the list creates its rows.
 */
package net.lantetix.phone.mvp.view.adapter

import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Collections
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.SubcategoryMapper
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.etview.EtLottieToggleView
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.widget.AnimatedImageViewTarget
import net.lantetix.phone.widget.CircularPrefixView
import net.lantetix.phone.widget.SubscriptionBar
import net.lantetix.phone.widget.divider.SpacingDecoration
import net.lantetix.phone.widget.divider.DataAdapter.BaseViewHolder
import net.lantetix.phone.widget.divider.DataAdapter.OnItemClickListener
import net.lantetix.phone.widget.divider.StickyHeaderDecoration.StickyHeaderListener

/**
 * Holds VideoChannelCategoryBean rows and, as StickyHeaderListener, answers the sticky header
 * decoration's queries from the same item list.
 */
class VideoChannelCategoryAdapter(imageLoader: ImageLoader) : SelectableAdapter<VideoChannelCategoryBean, BaseViewHolder<VideoChannelCategoryBean>>(imageLoader), StickyHeaderListener {
    /**
     * Passes straight to createItemViewHolder, which picks the holder from the value that
     * getItemViewType returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoChannelCategoryBean> {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoChannelCategoryBean> {
        val inflater: LayoutInflater = LayoutInflater.from(parent.getContext())
        val viewHolder: BaseViewHolder<VideoChannelCategoryBean>
        @LayoutRes val itemLayoutRes: Int
        // viewType is the bean's own type field: 1 is a channel row, 2 a header and 3 a
        // subscription bar. Any other value, including unknown ones, falls back to the video list
        // row.
        when (viewType) {
            1 -> {
                itemLayoutRes = R.layout.list_item_video_channel_category_channel
                // Inflated against parent for its layout params but not attached, because
                // RecyclerView adds the view itself.
                viewHolder = ChannelViewHolder(inflater.inflate(itemLayoutRes, parent, false))
            }
            2 -> {
                itemLayoutRes = R.layout.list_item_video_channel_category_header
                viewHolder = HeaderViewHolder(inflater.inflate(itemLayoutRes, parent, false))
            }
            3 -> {
                itemLayoutRes = R.layout.list_item_video_channel_category_top_subscription
                viewHolder = SubscriptionViewHolder(inflater.inflate(itemLayoutRes, parent, false))
            }
            else -> {
                itemLayoutRes = R.layout.list_item_video_channel_category_video_list
                viewHolder = VideoListViewHolder(inflater.inflate(itemLayoutRes, parent, false))
            }
        }
        return viewHolder
    }

    /**
     * Passed to each VideoListAdapter in holder init, so holders created before this is set keep
     * the value they saw at that time.
     */
    var readStatusTracker: ReadStatusTracker? = null

    // 紀錄所有header的位置，提供方法讓sticky header get
    private val headerPositions = ArrayList<Int>()

    /**
     * Replaces the items through the base class, then rebuilds the header index from the new list.
     */
    override fun swapData(newData: List<VideoChannelCategoryBean>?) {
        super.swapData(newData)
        // On null the earlier header positions are left as they were.
        if (newData == null) DirectBlockRunner() else {
            headerPositions.clear()
            run {
                var bean_1: VideoChannelCategoryBean
                var i = 0
                val m = newData.size
                // A single pass over the list; for example, types [2,1,1,2,4] give header
                // positions [0,3].
                while (i < m) {
                    bean_1 = newData.get(i)
                    // type 2 is a header item
                    if (bean_1.type == 2) {
                        headerPositions.add(i)
                    }
                    ++i
                }
            }
            // Positions are already added in increasing order, and sorting keeps the ascending
            // order that findHeaderPosition depends on.
            Collections.sort(headerPositions)
            NoopBlockRunner()
        }
    }

    /**
     * The bean type is returned unchanged, so it must use the values that createItemViewHolder
     * switches on.
     */
    override fun getItemViewType(position: Int): Int {
        return items.get(position).type
    }

    /**
     * Receives every tap and follow toggle from all holders and from the sticky header. While it
     * is null, taps are ignored and follow toggles are refused.
     */
    var actionListener: OnCategoryActionListener? = null

    /**
     * Callbacks raised by the rows; onFollowToggle returns whether the toggle view may change
     * state.
     */
    interface OnCategoryActionListener {
        fun onCategoryClick(category: VideoChannelCategoryBean?)
        fun onSubscriptionClick(categoriesPosition: Int, subscription: SubcategoryBean?, showOnLine: Boolean)
        fun onSingleSubscriptionClick(subscription: SubcategoryBean?)
        fun onChannelClick(channel: SubcategoryBean?, showOnLine: Boolean)
        fun onVideoClick(category: VideoChannelCategoryBean?, videoPosition: Int)
        fun onFollowToggle(isChecked: Boolean, category: VideoChannelCategoryBean?): Boolean
    }

    // for sticky header
    override fun onHeaderClick(position: Int) {
        // The position comes from the sticky header decoration, so it is checked against the
        // current list size before the item is read. Out-of-range clicks do nothing.
        val size: Int = items.size
        if (position >= 0 && size > position) {
            actionListener?.onCategoryClick(items.get(position))
        }
    }

    /**
     * Returns the nearest header at or before itemPosition by scanning all recorded header
     * positions and keeping the last one that is not past it. With headers [0,5,12], item 7 gives
     * 5 and item 12 gives 12. With no headers, or an item before the first header, it returns -1.
     */
    override fun findHeaderPosition(itemPosition: Int): Int {
        var header_position = -1
        run {
            var i = 0
            val m = headerPositions.size
            while (i < m) {
                if (headerPositions.get(i) <= itemPosition) {
                    header_position = headerPositions.get(i)
                }
                ++i
            }
        }
        return header_position
    }

    /**
     * Binds the detached sticky header view, which has no view holder, so it looks up its child
     * views on every call.
     */
    override fun bindHeader(header: View, headerPosition: Int) {
        // find header view
        val iconView: ImageView = header.findViewById(R.id.category_icon)
        val labelView: TextView = header.findViewById(R.id.category_label)
        val seeAllTextView: TextView = header.findViewById(R.id.see_all_text)
        val seeAllIconView: ImageView = header.findViewById(R.id.see_all_icon)

        // bind data
        imageLoader.clear(iconView)
        // The icon is cleared first so a previous header's image does not stay if the load is slow
        // or the item is missing. When getItem returns null, the label and see-all views keep
        // their old content.
        val item: VideoChannelCategoryBean? = getItem(headerPosition)
        if (item != null) {
            val builder = imageLoader.load(item.icon)
            builder.into(iconView)
            labelView.setText(item.label)
            // Text sizes are set in pixels from dimension resources, which getDimension already
            // returns in px.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getContext().getResources().getDimension(R.dimen.common_font_text))
            seeAllTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getContext().getResources().getDimension(R.dimen.common_font_text_s))
            setSeeAllVisibility(seeAllTextView, seeAllIconView, item.url)
        }
    }

    /**
     * Shared by both header bindings: the see-all text and arrow show only when the category has a
     * non-empty url. Otherwise they are INVISIBLE rather than GONE, so they still take up their
     * space in the layout.
     */
    private fun setSeeAllVisibility(seeAllTextView: TextView, seeAllIconView: ImageView, url: String?) {
        val visibility = if (TextUtils.isEmpty(url)) View.INVISIBLE else View.VISIBLE
        seeAllIconView.setVisibility(visibility)
        seeAllTextView.setVisibility(visibility)
    }

    /**
     * Only header rows (type 2) count; a null item from getItem counts as no header.
     */
    override fun hasHeader(itemPosition: Int): Boolean {
        val item: VideoChannelCategoryBean? = getItem(itemPosition)
        return if (item != null) item.type == 2 else false
    }

    override fun getHeaderLayoutRes(headerPosition: Int): Int {
        return R.layout.list_item_video_channel_category_header
    }

    /**
     * Only position 0 returns true; every other header position is reported as enabled.
     */
    override fun isHeaderDisabled(headerPosition: Int): Boolean {
        return headerPosition == 0
    }

    companion object {}

    /**
     * In-list header row; unlike bindHeader, it keeps its child views from init and wires up the
     * see-all taps.
     */
    inner class HeaderViewHolder(itemView: View) : BaseViewHolder<VideoChannelCategoryBean>(itemView) {
        private val iconView: ImageView
        private val labelView: TextView
        private val seeAllTextView: TextView
        private val seeAllIconView: ImageView

        init {
            iconView = itemView.findViewById(R.id.category_icon)
            labelView = itemView.findViewById(R.id.category_label)
            seeAllTextView = itemView.findViewById(R.id.see_all_text)
            seeAllIconView = itemView.findViewById(R.id.see_all_icon)
        }

        override fun bindData(data: VideoChannelCategoryBean) {
            loadImage(iconView, data.icon)
            labelView.setText(data.label)
            setSeeAllVisibility(seeAllTextView, seeAllIconView, data.url)
            // The text and the arrow each get a listener bound to this row's bean, and both report
            // onCategoryClick.
            seeAllTextView.setOnClickListener(SeeAllTextClickListener(data))
            seeAllIconView.setOnClickListener(SeeAllIconClickListener(data))
            NoopBlockRunner()
        }

        /**
         * Cancels the pending icon load and resets text, visibility and listeners, so a reused
         * holder shows nothing from its previous bean until it is bound again.
         */
        override fun onRecycled() {
            cancelLoad(iconView)
            labelView.setText(null)
            seeAllIconView.setVisibility(View.INVISIBLE)
            seeAllTextView.setVisibility(View.INVISIBLE)
            seeAllTextView.setOnClickListener(null)
            seeAllIconView.setOnClickListener(null)
        }

        private inner class SeeAllTextClickListener(private val category: VideoChannelCategoryBean?) : View.OnClickListener {
            override fun onClick(v: View?) {
                actionListener?.onCategoryClick(category)
            }

        }

        private inner class SeeAllIconClickListener(private val category: VideoChannelCategoryBean?) : View.OnClickListener {
            override fun onClick(v: View?) {
                actionListener?.onCategoryClick(category)
            }

        }
    }

    /**
     * Row for a channel: circular icon, title, optional subtitle, optional follow toggle and a
     * horizontal strip of the channel's videos.
     */
    inner class ChannelViewHolder(itemView: View) : BaseViewHolder<VideoChannelCategoryBean>(itemView) {
        private val imageView: CircularPrefixView
        private val titleView: TextView
        private val subtitleView: TextView
        private val videoList: RecyclerView
        private val layoutManager: LinearLayoutManager
        private val videoAdapter: VideoListAdapter
        /**
         * Nullable because init drops it when the toggle is not shown, which makes every later
         * toggleView call do nothing.
         */
        private var toggleView: EtLottieToggleView?
        private val titleContainer: View
        private val spacingDecoration: SpacingDecoration = SpacingDecoration()
        /**
         * Kept so onRecycled can clear the exact image target that bindData started.
         */
        private var iconTarget: AnimatedImageViewTarget<CircularPrefixView, Drawable>? = null

        init {
            imageView = itemView.findViewById(R.id.image)
            titleView = itemView.findViewById(R.id.title)
            subtitleView = itemView.findViewById(R.id.subtitle)
            videoList = itemView.findViewById(R.id.video_list)
            layoutManager = LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false)
            // Each holder owns its own nested adapter and layout manager; they are attached to the
            // strip on bind and detached on recycle.
            videoAdapter = VideoListAdapter(imageLoader, R.layout.list_item_video_channel_category_video)
            toggleView = itemView.findViewById(R.id.subscription_check_box)
            titleContainer = itemView.findViewById(R.id.title_container)
            spacingDecoration.setItemMargins(itemView.getResources().getDimension(R.dimen.basic_margin_x3), 0f,
                    itemView.getResources().getDimension(R.dimen.basic_margin_x3), 0f)
            spacingDecoration.setSpacing(itemView.getResources().getDimension(R.dimen.basic_margin_x3))
            videoAdapter.setVideoModel(readStatusTracker)
            // A true result from hasCampaignApi shows the toggle. False hides it with GONE and
            // drops the reference.
            val hideSubscribable: Boolean = EtAppController.hasCampaignApi(ProviderRegistry.appData)
            if (hideSubscribable) {
                toggleView?.setVisibility(View.VISIBLE)
            }
            if (!hideSubscribable) {
                toggleView?.setVisibility(View.GONE)
                toggleView = null
            }
        }

        /**
         * Returns false when no listener is set; otherwise the answer is whatever onFollowToggle
         * returns for this category.
         */
        private fun toggleFollow(isFollow: Boolean, category: VideoChannelCategoryBean?, channel: SubcategoryBean?): Boolean {
            val listener = actionListener
            return listener != null && listener.onFollowToggle(isFollow, category)
        }

        override fun bindData(bean: VideoChannelCategoryBean) {
            val channel: SubcategoryBean? = bean.channel
            // Rows without a channel bind nothing, and their views are left untouched.
            if (channel == null) DirectBlockRunner() else {

                // Icons are center-cropped and cached on disk as the decoded resource.
                val options: RequestOptions = RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                // A new target on each bind lets the failure path show this channel's title as a
                // prefix.
                val target = ChannelIconTarget(channel, imageView)
                iconTarget = target
                imageLoader.load(channel.icon)
                        .apply(options)
                        .into(target)
                titleView.setText(channel.title)
                // An empty or null subtitle hides the view instead of showing blank text.
                if (TextUtils.isEmpty(channel.subtitle)) {
                    subtitleView.setVisibility(View.GONE)
                } else {
                    subtitleView.setText(channel.subtitle)
                    subtitleView.setVisibility(View.VISIBLE)
                }
                videoAdapter.swapData(bean.videos)
                videoAdapter.setShowDate(bean.isShowOnLine)
                videoList.setLayoutManager(layoutManager)
                videoList.setAdapter(videoAdapter)
                videoList.addItemDecoration(spacingDecoration)
                // Video taps report the row's bean plus the tapped index inside the strip, not the
                // row's adapter position.
                videoAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        actionListener?.onVideoClick(bean, position)
                    }

                })
                // The toggle, its listener and the title tap all capture this bind's channel and
                // bean, so all three are replaced on every bind.
                toggleView?.setToggled(channel.isFollowed)
                toggleView?.setListener(ChannelToggleListener(channel, bean))
                titleContainer.setOnClickListener(ChannelClickListener(channel, bean))
                NoopBlockRunner()
            }
        }

        /**
         * Partial rebind: when the first payload equals 1, only the follow toggle is refreshed
         * from channel.isFollowed. Any other first payload leaves the row unchanged here.
         */
        override fun onBindData(bean: VideoChannelCategoryBean, payloads: List<Any?>) {
            // payload 1 only refreshes the follow state
            if (payloads.get(0) == 1) {
                val channel: SubcategoryBean? = bean.channel
                if (channel == null) DirectBlockRunner() else {
                    toggleView?.setToggled(channel.isFollowed)
                    NoopBlockRunner()
                }
            }
        }

        /**
         * Clears the icon through the stored target, removes the failure prefix, turns the toggle
         * off, and detaches the nested adapter, decoration and listeners, so a reused holder
         * starts empty.
         */
        override fun onRecycled() {
            imageLoader.clear(iconTarget)
            imageView.setPrefix(null)
            titleView.setText(null)
            toggleView?.setListener(null)
            toggleView?.setToggled(false)
            videoList.setAdapter(null)
            videoAdapter.setOnItemClickListener(null)
            videoList.removeItemDecoration(spacingDecoration)
            titleContainer.setOnClickListener(null)
        }

        private inner class ChannelClickListener(private val channel: SubcategoryBean, private val category: VideoChannelCategoryBean) : View.OnClickListener {
            override fun onClick(v: View?) {
                actionListener?.onChannelClick(channel, category.isShowOnLine)
            }

        }

        private inner class ChannelToggleListener(private val bean: SubcategoryBean, private val category: VideoChannelCategoryBean) : EtLottieToggleView.DefaultToggleListener() {
            override fun shouldToggle(isChecked: Boolean): Boolean {
                return toggleFollow(isChecked, category, bean)
            }
        }

        /**
         * Image target for the channel icon: on success it draws the loaded drawable. On failure
         * it draws the circular background with the channel title as prefix, which onRecycled
         * removes.
         */
        inner class ChannelIconTarget(private val bean: SubcategoryBean, imageView: CircularPrefixView) : AnimatedImageViewTarget<CircularPrefixView, Drawable>(imageView) {
            override fun setResource(resource: Drawable?) {
                view.setImageDrawable(resource)
            }

            override fun onLoadFailed(placeholder: Drawable?) {
                view.setImageResource(R.drawable.bg_subcategory_circle)
                view.setPrefix(bean.title)
            }

        }

    }

    /**
     * Top row of subscriptions: exactly one subscription shows a plain tappable area, while none
     * or several show the SubscriptionBar.
     */
    inner class SubscriptionViewHolder(itemView: View) : BaseViewHolder<VideoChannelCategoryBean>(itemView) {
        private val subscriptionBar: SubscriptionBar
        private val emptyView: View
        /**
         * Never changed in this class, so the single-subscription tap always uses index 0.
         */
        private var subscriptionIndex: Int = 0
        private val SINGLE_SUBSCRIPTION_COUNT: Int = 1

        init {
            subscriptionBar = itemView.findViewById(R.id.subscription_bar)
            emptyView = itemView.findViewById(R.id.empty_view)
        }

        override fun bindData(data: VideoChannelCategoryBean) {
            val subscriptions: List<SubcategoryBean> = data.subscriptions
            // Exactly one entry takes the empty-view branch; zero or several entries go to the
            // bar.
            if (subscriptions.size == SINGLE_SUBSCRIPTION_COUNT) {
                emptyView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The item is looked up again at tap time by adapter position, rather than
                        // using the bean that was bound.
                        val category: VideoChannelCategoryBean? = getItem(getAdapterPosition())
                        if (category != null) {
                            val subscription: SubcategoryBean = category.subscriptions.get(subscriptionIndex)
                            actionListener?.onSingleSubscriptionClick(subscription)
                        }
                    }
                })
                subscriptionBar.setVisibility(View.GONE)
                emptyView.setVisibility(View.VISIBLE)
            } else {
                // SubcategoryMapper converts the beans into the bar's own item type before they
                // are listed.
                subscriptionBar.setList(SubcategoryMapper.toSubscriptionBeans(subscriptions))
                subscriptionBar.setOnItemClickListener(SubscriptionItemClickListener(data))
                subscriptionBar.setVisibility(View.VISIBLE)
                emptyView.setVisibility(View.GONE)
            }
            NoopBlockRunner()
        }

        /**
         * Visibility is not reset here because bindData sets both views each time.
         */
        override fun onRecycled() {
            emptyView.setOnClickListener(null)
            subscriptionBar.setList(null)
            subscriptionBar.setOnItemClickListener(null)
        }

        /**
         * Reads the subscription from the item now at this holder's position, while isShowOnLine
         * comes from the bean captured when the listener was made.
         */
        private inner class SubscriptionItemClickListener(private val category: VideoChannelCategoryBean) : OnItemClickListener {
            override fun onItemClick(view: View?, subPosition: Int) {
                // Returns early when the holder's position no longer maps to an item.
                val category: VideoChannelCategoryBean = getItem(getAdapterPosition()) ?: return
                actionListener?.onSubscriptionClick(getAdapterPosition(), category.subscriptions.get(subPosition), this.category.isShowOnLine)
            }

        }

    }

    /**
     * A row that is only a horizontal video strip, wired the same way as the channel row's strip.
     */
    inner class VideoListViewHolder(itemView: View) : BaseViewHolder<VideoChannelCategoryBean>(itemView) {
        private val videoList: RecyclerView
        private val layoutManager: LinearLayoutManager
        private val videoAdapter: VideoListAdapter

        private var spacingDecoration: SpacingDecoration = SpacingDecoration()

        init {
            layoutManager = LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false)
            // Its nested adapter loads images through an ImageLoader made for this row's view, not
            // through the adapter's own loader.
            videoAdapter = VideoListAdapter(ImageLoader.forView(itemView), R.layout.list_item_video_channel_category_video)
            videoList = itemView.findViewById(R.id.video_list)

            spacingDecoration.setItemMargins(itemView.getResources().getDimension(R.dimen.basic_margin_x3), 0f,
                    itemView.getResources().getDimension(R.dimen.basic_margin_x3), 0f)
            spacingDecoration.setSpacing(itemView.getResources().getDimension(R.dimen.basic_margin_x3))
            videoAdapter.setVideoModel(readStatusTracker)
        }

        /**
         * Swaps in this bean's videos and reattaches the layout manager, adapter and decoration
         * that onRecycled removed.
         */
        override fun bindData(bean: VideoChannelCategoryBean) {
            videoAdapter.swapData(bean.videos)
            videoAdapter.setShowDate(bean.isShowOnLine)
            videoList.setLayoutManager(layoutManager)
            videoList.setAdapter(videoAdapter)
            videoList.addItemDecoration(spacingDecoration)
            videoAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    actionListener?.onVideoClick(bean, position)
                }

            })
        }

        /**
         * Detaching the adapter and decoration here pairs with reattaching them in bindData.
         */
        override fun onRecycled() {
            videoList.setAdapter(null)
            videoAdapter.setOnItemClickListener(null)
            videoList.removeItemDecoration(spacingDecoration)
        }
    }
}
