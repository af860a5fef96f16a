/*
 * Renders a single news row of a coverage block from a CoverageNewsBean: thumbnail flags, a title
 * whose selected state shows read status, and a relative date. bindData fills the views and
 * subscribes to the read-status store. onRecycled unsubscribes first and then clears the image and
 * the bean. When notified by a ReadStatusStore, update marks the bound item through markRead and
 * mirrors its isHaveRead onto the title. A click reports the item with the view type.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import android.widget.TextView
import java.util.Observable
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.widget.BaseTextView
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.DataAdapter

class CoverageNewsViewHolder(itemView: View, private val imageLoader: ImageLoader) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {
    var observable: ReadStatusStore? = null

    /**
     * One formatter per holder; bindData uses only getTimeAgo.
     */
    private var dateFormatter = DateTimeHelper("yyyy-MM-dd HH:mm")

    private val imageView = itemView.findViewById<IndicatorImage>(R.id.indicator_img)
    private val title = itemView.findViewById<BaseTextView>(R.id.title)
    private val dateTime = itemView.findViewById<TextView>(R.id.date_time)

    /**
     * Stays null outside a bind, which turns update and onClick into no-ops.
     */
    private var news: CoverageNewsBean? = null

    /**
     * The small light style is fixed for this row, so it is set once rather than on every bind.
     */
    init {
        imageView.let { coverageImage ->
            coverageImage.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT)
        }
    }

    override fun bindData(adapterData: AdapterDataItem) {
        with(adapterData.getBean<CoverageNewsBean>()) {
            news = this

            this@CoverageNewsViewHolder.title.isSelected = isHaveRead
            this@CoverageNewsViewHolder.title.text = this.title

            // A zero date hides the label but keeps its space, since INVISIBLE rather than GONE is
            // used.
            if (date == 0L) {
                dateTime.visibility = View.INVISIBLE
            } else {
                dateTime.text = dateFormatter.getTimeAgo(date)
                dateTime.visibility = View.VISIBLE
            }

            with(imageView) {
                setDefaultBackgroundEnabled(true)
                setIndicatorBackgroundEnabled(true)
                setAdult(isAdult)
                // dataType 2 enables the video flag and 3 the album flag. For example, 2 gives
                // setVideo(true) and setAlbum(false), and other values leave both off.
                setVideo(2 == dataType)
                setAlbum(3 == dataType)
                refresh()
            }
            imageLoader.loadImage(imageView, image, false)
        }

        // A repeated addObserver of the same holder is ignored by Observable.
        observable?.addObserver(this)
    }

    override fun onRecycled() {
        super.onRecycled()
        // The holder leaves the store before clearing, so a reused holder gets no updates for its
        // previous item.
        observable?.deleteObserver(this)
        imageView.reset()
        imageLoader.clear(imageView)
        news = null
    }

    override fun update(observable: Observable, data: Any?) {
        if (observable is ReadStatusStore) {
            news?.let {
                observable.markRead(it)
                onSelectionChanged(it.isHaveRead)
            }
        }
    }

    override fun onSelectionChanged(selected: Boolean) {
        // Skipping equal values avoids invalidating the title when nothing changed.
        if (title.isSelected != selected) {
            title.isSelected = selected
            title.invalidate()
        }
    }

    override fun onClick(view: View) {
        news?.let { news ->
            itemChildClickListener?.onItemChildClick(view, itemViewType, news)
        }
    }
}
