/*
 * Binds a VideoBean into a row whose title begins with a live indicator icon, and exposes the row
 * to VideoAdapter through the VideoHolder interface. bindData builds the title with the icon in
 * front and loads the thumbnail into the indicator image, and onRecycled clears both. Through
 * container, video and isPlaceholder, the video adapter can find the group to play in, the bound
 * bean, and whether the row is being removed.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.modules.videoadapter.VideoAdapter
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.widget.CenteredImageSpan
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * 影音 ViewHolder
 */
class VideoViewHolder(itemView: View,
                      private val imageLoader: ImageLoader) :
        DataAdapter.BaseViewHolder<AdapterDataItem>(itemView), VideoAdapter.VideoHolder {
    companion object

    private var boundVideo: VideoBean? = null

    private val videoGroup: ViewGroup
    private val indicatorImage: IndicatorImage
    private val titleView: TextView

    init {

        videoGroup = itemView.findViewById(R.id.videoGroup)
        indicatorImage = itemView.findViewById(R.id.indicator_img)
        titleView = itemView.findViewById(R.id.suddenly_live_title)

        indicatorImage.setModeAndStyle(IndicatorImage.Size.MEDIUM, IndicatorImage.Theme.LIGHT)
    }

    override fun bindData(adapterData: AdapterDataItem) {

        val videoBean = adapterData.getBean<VideoBean>()
        boundVideo = videoBean

        run {
            val title = videoBean.title
            // For the title "News" the text is "image News"; the icon span covers indices 0 to 5,
            // which leaves the space and the title visible.
            val span = SpannableString("image " + title)

            // the "image" placeholder text is replaced by the live indicator icon
            val ic = ContextCompat.getDrawable(itemView.context, R.drawable.ic_indicator_living)
            // If the drawable cannot be loaded, the placeholder word stays in the title as plain
            // text.
            ic?.run {
                // An ImageSpan draws using the drawable's bounds, so they are set to its intrinsic
                // size.
                setBounds(0, 0, ic.intrinsicWidth, ic.intrinsicHeight)
                span.setSpan(CenteredImageSpan(ic), 0, "image".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            titleView.text = span
        }

        indicatorImage.setDefaultBackgroundEnabled(true)
        // The row is always marked as video, whatever the bean holds.
        indicatorImage.setVideo(true)
        indicatorImage.refresh()

        imageLoader.loadImage(indicatorImage, videoBean.img)

    }

    override fun onRecycled() {
        super.onRecycled()

        boundVideo = null
        titleView.text = null

        imageLoader.clear(indicatorImage)
        indicatorImage.reset()
    }

    override fun onClick(view: View) {
        val video = boundVideo
        video?.let { itemChildClickListener?.onItemChildClick(view, itemViewType, it) }
    }

    override val container: ViewGroup
        get() = videoGroup

    override val video: VideoBean?
        get() {
            val item = boundVideo
            return item?.getBean<VideoBean?>()
        }

    override val isPlaceholder: Boolean
        get() = (itemView.layoutParams as RecyclerView.LayoutParams).isItemRemoved
}
