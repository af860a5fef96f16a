/*
 * Binds a NewsItemBean into a row of title, relative date and indicator image, and shows the
 * item's read status as the title's selected state. bindData fills the views and subscribes the
 * holder to font size changes. It also adds the holder as an observer of the ReadStatusStore from
 * setModel, so setModel must be called first. onRecycled undoes each of these steps. Store
 * notifications mark the bound item read and reselect the title, and a font size change reloads
 * the image.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.widget.BaseTextView
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.DataAdapter
import java.util.Observable
import java.util.Observer

/**
 * 新聞ViewHolder(Medium)
 */
class MediumTextViewHolder(itemView: View,
                           private val imageLoader: ImageLoader) :
        DataAdapter.BaseViewHolder<AdapterDataItem>(itemView), Observer, BaseTextView.FontSizeListener {
    companion object

    private var model: ReadStatusStore? = null

    /**
     * Null after onRecycled, so onClick, update and onFontSizeChanged do nothing until the next
     * bind.
     */
    private var item: NewsItemBean? = null

    private var dateFormat = DateTimeHelper("yyyy-MM-dd HH:mm")

    private var indicatorImage: IndicatorImage
    private var titleView: BaseTextView
    private var dateView: TextView

    init {

        indicatorImage = itemView.findViewById(R.id.indicator_img)
        titleView = itemView.findViewById(R.id.title)
        dateView = itemView.findViewById(R.id.date_time)

        indicatorImage.setModeAndStyle(IndicatorImage.Size.MEDIUM, IndicatorImage.Theme.LIGHT)
    }

    // Another JVM name than the private property's setter.
    @JvmName("setReadStatusModel")
    fun setModel(model: ReadStatusStore?) {
        this.model = model
    }

    override fun bindData(adapterData: AdapterDataItem) {
        val item = adapterData.getBean<NewsItemBean>()
        this.item = item

        // A selected title is how this row shows an item that has been read.
        titleView.isSelected = item.isHaveRead
        titleView.text = item.title
        titleView.setFontSizeChangeListener(this)

        dateView.text = dateFormat.getTimeAgo(item.date)

        indicatorImage.setDefaultBackgroundEnabled(true)
        indicatorImage.setAdult(item.isAdult)
        indicatorImage.setVideo(item.isVideo)
        indicatorImage.refresh()

        imageLoader.loadImage(indicatorImage, item.image, false)

        model?.addObserver(this)
    }

    override fun onSelectionChanged(selected: Boolean) {
        // Redraws only when the state really changes, since update may call this on every store
        // notification.
        if (titleView.isSelected != selected) {
            titleView.isSelected = selected
            titleView.invalidate()
        }
    }

    override fun onRecycled() {
        super.onRecycled()

        item = null
        titleView.text = null
        // Reset here as well as in bindData, so a recycled row does not keep a read look.
        titleView.isSelected = false
        titleView.setFontSizeChangeListener(null)
        dateView.text = null

        imageLoader.clear(indicatorImage)
        indicatorImage.reset()

        model?.deleteObserver(this)
    }

    override fun onFontSizeChanged() {
        item?.let {
            val bean = it.getBean<NewsItemBean?>()
            if (bean != null) {
                // Clears the current load and starts it again, so the image is fetched anew after
                // the text size changes.
                imageLoader.clear(indicatorImage)
                imageLoader.loadImage(indicatorImage, bean.image, false)
            }
        }
    }

    override fun onClick(view: View) {
        val item = item
        item?.let { itemChildClickListener?.onItemChildClick(view, itemViewType, it) }
    }

    override fun update(observable: Observable, o: Any?) {
        if (observable is ReadStatusStore) {
            val item = item
            item?.let {
                // Any notification, whatever its argument, passes the bound item to markRead and
                // then copies isHaveRead to the title.
                observable.markRead(item)
                onSelectionChanged(it.isHaveRead)
            }

        }
    }

}
