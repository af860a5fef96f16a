/*
 * Shows one album entry in a list. bindData copies the AlbumBean into the corner icon, the picture
 * count, the title and an IndicatorImage, then starts the image load. The holder subscribes to the
 * read-status store on bind and leaves it on recycle, so it observes only while it shows an album.
 * When notified, update passes the album to markRead and mirrors isHaveRead into the title's
 * selected state. Clicks report the bound album upward.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Observable
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AlbumBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.DataAdapter

class AlbumViewHolder(itemView: View, private val imageLoader: ImageLoader) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {
    /**
     * Read-status store set from outside; when it is null, the holder neither subscribes nor
     * unsubscribes.
     */
    var observable: ReadStatusStore? = null

    private var indicatorImage = itemView.findViewById<View>(R.id.indicator_img) as IndicatorImage
    private var topRightIcon = itemView.findViewById<View>(R.id.et_top_right_icon) as ImageView
    private var countText = itemView.findViewById<View>(R.id.et_count_text) as TextView
    private var descriptionText = itemView.findViewById<View>(R.id.et_album_description) as TextView

    /**
     * Bound bean; null before the first bind and after onRecycled, so clicks and updates in that
     * window do nothing.
     */
    private var album: AlbumBean? = null

    /**
     * The second argument passed upward is the view type, not the adapter position.
     */
    override fun onClick(view: View) {
        album?.let { album ->
            itemChildClickListener?.onItemChildClick(view, itemViewType, album)
        }
    }

    override fun bindData(adapterData: AdapterDataItem) {
        with(adapterData.getBean<AlbumBean>()) {
            album = this

            // Indicator
            topRightIcon.setImageResource(R.drawable.ic_indicator_album_pics)
            countText.text = pics.toString()
            descriptionText.text = title
            // The selected state carries the read flag here; update later changes it through
            // onSelectionChanged.
            descriptionText.isSelected = isHaveRead

            // Image
            with(indicatorImage) {
                // Every flag is set before refresh(), and the image load starts only after that.
                setModeAndStyle(IndicatorImage.Size.LARGE, IndicatorImage.Theme.LIGHT)
                setDefaultBackgroundEnabled(true)
                setAdult(isAdult)
                setBottomTextEnabled(true)
                setOverlayEnabled(true)
                refresh()
            }
            imageLoader.loadImage(indicatorImage, img)
        }

        // java.util.Observable skips an observer already in its list, so rebinding the same holder
        // does not subscribe it twice.
        observable?.addObserver(this)
    }

    override fun onRecycled() {
        super.onRecycled()
        album = null
        imageLoader.clear(indicatorImage)
        indicatorImage.reset()
        topRightIcon.setImageDrawable(null)
        countText.text = null
        descriptionText.text = null
        // Unsubscribing here stops a recycled holder from getting updates for an album it no
        // longer shows.
        observable?.deleteObserver(this)
    }

    override fun onSelectionChanged(selected: Boolean) {
        // Only a real change touches the view, so repeated updates with the same value cause no
        // redraw.
        if (descriptionText.isSelected != selected) {
            descriptionText.isSelected = selected
            descriptionText.invalidate()
        }
    }

    override fun update(observable: Observable, data: Any?) {
        // Only a ReadStatusTracker notification is acted on; any other Observable is ignored.
        if (observable is ReadStatusTracker) {
            album?.let {
                observable.markRead(it)
                onSelectionChanged(it.isHaveRead)
            }
        }
    }
}
