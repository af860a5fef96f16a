/*
 * A RecyclerView adapter that picks a player layout or an error-page layout for each item from its
 * video id. createHolder copies the adapter's listeners and providers into every new
 * EventVideoHolder. On attach, bindHolder runs the base attach and then the bind action. Listeners
 * must be set before holders are created to reach them.
 */
package net.lantetix.phone.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * The video adapter.
 */
internal class EventVideoAdapter(imageLoader: ImageLoader) : net.lantetix.phone.widget.divider.BaseImageAdapter<VideoBean, EventVideoHolder>(imageLoader) {
    /**
     * These four fields are copied into each holder only in createHolder, so a setter called later
     * leaves existing holders unchanged.
     */
    private var itemClickListener: ParticipantCallbacks.ParticipantListener? = null
    private var videoListener: EventVideoView.OnVideoSelectListener? = null
    private var participantSource: ParticipantCallbacks.ParticipantSource? = null
    private var badgeProvider: BadgeProvider? = null

    /**
     * bindHolder invokes this for every holder as it is attached. It starts as the do-nothing
     * NoOpHolderAction.
     */
    private var bindAction: (RecyclerView.ViewHolder) -> Unit = NoOpHolderAction

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The cast is unconditional, so every holder must be an EventVideoHolder, which is what
        // createHolder returns.
        bindHolder(holder as EventVideoHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun setItemClickListener(itemClickListener: ParticipantCallbacks.ParticipantListener?) {
        this.itemClickListener = itemClickListener
    }

    fun setVideoListener(videoListener: EventVideoView.OnVideoSelectListener?) {
        this.videoListener = videoListener
    }

    fun setParticipantSource(participantSource: ParticipantCallbacks.ParticipantSource?) {
        this.participantSource = participantSource
    }

    fun setBadgeProvider(badgeProvider: BadgeProvider?) {
        this.badgeProvider = badgeProvider
    }

    fun getBindAction(): (RecyclerView.ViewHolder) -> Unit {
        return bindAction
    }

    /*
     * Videos with an id get the large video type, everything else the unknown type.
     */
    override fun getItemViewType(position: Int): Int {
        // A null item or a null bean falls through to the unknown type at the end.
        val item = getItem(position)
        if (item != null) {
            val videoBean = item.getBean<VideoBean?>()
            if (videoBean != null) {
                // For example, id 0 gives ITEM_TYPE_UNKNOWN.ordinal and id 42 gives
                // ITEM_TYPE_LARGE_VIDEO.ordinal. createHolder maps these ordinals back through
                // fromValue.
                return if (videoBean.id == 0L) {
                    DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal
                } else DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO.ordinal
            }
        }
        return DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal
    }

    /*
     * Create different views based on item type.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): EventVideoHolder {
        val inflater = LayoutInflater.from(parent.context)
        // When fromValue returns null, the elvis branch below uses the error-page layout. Every
        // type other than large video gets that layout too.
        val itemType = DataAdapter.ItemType.fromValue(viewType)

        val layout: View = itemType?.run {
            when (itemType) {
                DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO -> {
                    inflater.inflate(R.layout.list_item_event_player, parent, false)
                }

                else -> {
                    inflater.inflate(R.layout.list_item_event_player_error_page, parent, false)
                }
            }
        } ?: run {
            inflater.inflate(R.layout.list_item_event_player_error_page, parent, false)
        }

        return EventVideoHolder(layout, imageLoader).apply {
            actionListener = itemClickListener
            bindListener = videoListener
            voteInfoProvider = participantSource
            // The name is qualified because, inside apply, a bare badgeProvider refers to the
            // holder's own property.
            badgeProvider = this@EventVideoAdapter.badgeProvider
        }
    }

    fun bindHolder(holder: EventVideoHolder) {
        // This is a super call because this class's onViewAttachedToWindow itself calls
        // bindHolder, so an unqualified call would recurse.
        super.onViewAttachedToWindow(holder)
        getBindAction().invoke(holder)
    }

    /**
     * The default bind action: it accepts any holder and does nothing with it.
     */
    private object NoOpHolderAction : (RecyclerView.ViewHolder) -> Unit {
        override fun invoke(holder: RecyclerView.ViewHolder) = consumeHolder(holder)

        private fun consumeHolder(holder: RecyclerView.ViewHolder) {
            // no ops
        }
    }
}
