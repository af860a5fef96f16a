/*
 * Shows one news item inside a coverage block: a thumbnail with adult, video and album flags, a
 * title that marks read state, and a relative time. bindData fills these from a CoverageNewsBean
 * and subscribes to the read-status store, and onRecycled clears the image and unsubscribes. When
 * the store notifies, update passes the bound item to markRead and mirrors isHaveRead into the
 * title's selected state. Clicks report the bound item together with the view type.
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

class CoverageNewsItemViewHolder(itemView: View, private val imageLoader: ImageLoader) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {
    var observable: ReadStatusStore? = null

    /**
     * Created once per holder; only its getTimeAgo is used.
     */
    private var dateFormatter = DateTimeHelper("yyyy-MM-dd HH:mm")

    private val imageView = itemView.findViewById<IndicatorImage>(R.id.indicator_img)
    private val title = itemView.findViewById<BaseTextView>(R.id.title)
    private val dateTime = itemView.findViewById<TextView>(R.id.date_time)

    /**
     * Null before the first bind and after onRecycled, so update and onClick do nothing in that
     * window.
     */
    private var news: CoverageNewsBean? = null

    init {
        // Size and theme are set once here because bindData never changes them.
        imageView.let { coverageImage ->
            coverageImage.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT)
        }
    }

    override fun bindData(adapterData: AdapterDataItem) {
        with(adapterData.getBean<CoverageNewsBean>()) {
            news = this

            this@CoverageNewsItemViewHolder.title.isSelected = isHaveRead
            this@CoverageNewsItemViewHolder.title.text = this.title

            // A date of 0 hides the label; INVISIBLE keeps its space, so the row layout does not
            // shift.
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
                // Only dataType 2 turns on the video flag and only 3 the album flag. For example,
                // 3 gives setVideo(false) and setAlbum(true), and any other value clears both.
                setVideo(2 == dataType)
                setAlbum(3 == dataType)
                refresh()
            }
            imageLoader.loadImage(imageView, image, false)
        }

        // Observable ignores an observer that is already registered, so rebinding does not
        // subscribe twice.
        observable?.addObserver(this)
    }

    override fun onRecycled() {
        super.onRecycled()
        news = null
        imageView.reset()
        imageLoader.clear(imageView)
        // Leaving the store here means a reused holder gets no updates for the item it showed
        // before.
        observable?.deleteObserver(this)
    }

    override fun update(observable: Observable, data: Any?) {
        if (observable !is ReadStatusStore) {
            return
        }
        news?.let {
            observable.markRead(it)
            onSelectionChanged(it.isHaveRead)
        }
    }

    override fun onSelectionChanged(selected: Boolean) {
        // Only a change in read state sets the flag and redraws the title.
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
