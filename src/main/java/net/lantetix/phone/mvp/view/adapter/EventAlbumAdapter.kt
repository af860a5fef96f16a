/*
 * Shows event photos whose images are driven by one AnimatedWebpHelper per holder, with each
 * helper kept in step with the list's scroll state. The adapter keeps the last value from
 * onScrollStateChanged in selectedPosition, along with a list of the holders currently attached to
 * the window. New and newly attached holders receive that stored value, and each scroll state
 * change is pushed to every attached holder. bindData points the helper at data.imgDynamic as its
 * master URL and data.img as its default URL, and release() frees the helper of each holder still
 * in the list.
 */
package net.lantetix.phone.mvp.view.adapter

import android.arch.lifecycle.LifecycleObserver
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.AnimatedWebpHelper
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

class EventAlbumAdapter(imageLoader: ImageLoader) : BaseImageAdapter<VideoBean, EventAlbumAdapter.EventPhotoHolder>(imageLoader) {

    private var selectedPosition = 0
    /**
     * Holds the holders attached to the window, with no duplicates; onScrollStateChanged only
     * reaches holders in this list.
     */
    private val boundHolders = ArrayList<EventPhotoHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventPhotoHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_event_photo, parent, false)
        return EventPhotoHolder(itemView).apply {
            bindPosition(selectedPosition)
            setItemChildClickListener(this@EventAlbumAdapter.onItemChildClickListener)
        }
    }

    /**
     * The stored state is pushed on attach because changes made while the holder was detached
     * never reached it.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        val holder = viewHolder as EventPhotoHolder
        if (!boundHolders.contains(holder)) {
            holder.bindPosition(selectedPosition)
            boundHolders.add(holder)
        }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(viewHolder)
        val holder = viewHolder as EventPhotoHolder
        if (boundHolders.contains(holder)) {
            boundHolders.remove(holder)
        }
    }

    /**
     * The value is stored before it is pushed, so holders created or attached later start from the
     * same state.
     */
    override fun onScrollStateChanged(scrollState: Int) {
        this.selectedPosition = scrollState
        boundHolders.forEach {
            it.bindPosition(scrollState)
        }
    }

    override fun release() {
        super.release()
        boundHolders.forEach {
            it.recycle()
        }
    }


    inner class EventPhotoHolder(itemView: View) :
            DataAdapter.BaseViewHolder<VideoBean>(itemView),
            LifecycleObserver {

        private val photoView: IndicatorImage
        private val labelView: TextView
        private val labelBackground: GradientDrawable
        private val imageHelper: AnimatedWebpHelper

        init {
            photoView = itemView.findViewById(R.id.photo)
            labelView = itemView.findViewById(R.id.label)
            val labelCtx = labelView.context
            val cornerRadius = labelCtx.resources.getDimension(R.dimen.basic_margin_x1)
            labelBackground = GradientDrawable().apply {
                setColor(ContextCompat.getColor(labelCtx, R.color.event_photo_label_bg))
                this.cornerRadius = cornerRadius
            }
            labelView.background = labelBackground
            photoView.setDefaultBackgroundEnabled(true)
            imageHelper = AnimatedWebpHelper(photoView, imageLoader)
        }

        /**
         * The helper is released before new URLs are set, so a reused holder drops the previous
         * item's image work; the tag records the adapter position at bind time.
         */
        override fun bindData(data: VideoBean) {
            imageHelper.release()
            imageHelper.tag = adapterPosition
            imageHelper.setMasterUrl(data.imgDynamic)
            imageHelper.setDefaultUrl(data.img)
            imageHelper.resume()

            labelView.text = data.participant?.title

            // layoutPosition is read when the click happens, not at bind time.
            itemView.setOnClickListener { view: View ->
                itemChildClickListener?.onItemChildClick(view, layoutPosition, data)
            }
        }

        override fun onRecycled() {
            imageHelper.release()
            itemView.setOnClickListener(null)
            labelView.text = null
        }

        internal fun bindPosition(position: Int) {
            imageHelper.setScrollState(position)
        }

        fun recycle() {
            imageHelper.release()
        }
    }
}
