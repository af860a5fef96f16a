/*
 * Lists bookmarks using one layout choice for all rows and a selection mode inherited from
 * SelectableAdapter. setViewType picks the view type for every row, and onCreateViewHolder maps
 * the small-video ordinal to the video bookmark layout and any other value to the news layout.
 * Each BookmarkViewHolder binds the title, a relative date and the image. In selection mode it
 * also shows a checkbox whose listener adds the bean to the adapter's selected list or removes it,
 * dims the card, and reports the new count to the selection listener. A tap toggles the checkbox
 * in selection mode and otherwise goes to the item click listener.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.BookmarkItemBean
import net.lantetix.phone.widget.BaseTextView
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.divider.DataAdapter

class BookmarkAdapter(imageLoader: ImageLoader) : SelectableAdapter<BookmarkItemBean, DataAdapter.BaseViewHolder<BookmarkItemBean>>(imageLoader) {

    // when selected, reduce the alpha level
    private var selectedAlpha = 0.7f
    private val dateFormatter = DateTimeHelper("yyyy-MM-dd HH:mm")
    // default view type, an ItemType ordinal
    private var viewType = DataAdapter.ItemType.ITEM_TYPE_SMALL_IMAGE.ordinal

    /**
     * Both branches build the same holder type and differ only in the inflated layout:
     * ITEM_TYPE_SMALL_VIDEO gives list_item_video_bookmark, while the default
     * ITEM_TYPE_SMALL_IMAGE, like any other value, gives list_item_news_bookmark.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<BookmarkItemBean> = if (viewType == DataAdapter.ItemType.ITEM_TYPE_SMALL_VIDEO.ordinal) { // video
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_video_bookmark, parent, false)
        BookmarkViewHolder(itemView)
    } else { // news
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_news_bookmark, parent, false)
        BookmarkViewHolder(itemView)
    }

    fun setViewType(type: Int) {
        viewType = type
    }

    /**
     * Every position reports the same type, so all rows use the layout chosen by the last
     * setViewType call.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    inner class BookmarkViewHolder(view: View?) :
            DataAdapter.BaseViewHolder<BookmarkItemBean>(view), BaseTextView.FontSizeListener {

        private var cardView: CardView? = null
        private var imageView: IndicatorImage? = null
        private var titleView: BaseTextView? = null
        private var dateView: TextView? = null
        private var editContainer: ViewGroup? = null
        private var checkBox: CheckBox? = null
        private var checkListener: CompoundButton.OnCheckedChangeListener? = null

        init {
            cardView = view?.findViewById(R.id.news_item)
            imageView = view?.findViewById(R.id.indicator_img)
            titleView = view?.findViewById(R.id.title)
            dateView = view?.findViewById(R.id.date_time)
            editContainer = view?.findViewById(R.id.edit_container)
            checkBox = view?.findViewById(R.id.checkbox)
            cardView?.setUseCompatPadding(true)
            imageView?.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT)
        }

        override fun bindData(bean: BookmarkItemBean) {
            // current selection mode
            if (isSelectionMode) {
                editContainer?.visibility = View.VISIBLE
                // recycle views with the correct display
                val isSelected = getSelectedItems().contains(bean)
                // The old listener is removed before isChecked is set, because otherwise restoring
                // the state of a recycled checkbox would fire the previous row's listener and
                // select or deselect the wrong bean.
                checkBox?.setOnCheckedChangeListener(null)
                checkBox?.isChecked = isSelected

                if (isSelected) {
                    cardView?.alpha = selectedAlpha
                } else {
                    cardView?.alpha = 1f
                }

                // A new listener is built on each bind so it captures this row's bean. Checking
                // selects the bean, unchecking removes it, and either way the selection listener
                // gets the new total, e.g. 3 after a third box is checked.
                checkListener = object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            selectItem(bean)
                            // make it dark like a selected view
                            cardView?.alpha = selectedAlpha
                        } else {
                            deselectItem(bean)
                            cardView?.alpha = 1f
                        }

                        getSelectionListener()?.onSelectionCountChanged(getSelectedItems().size)
                    }
                }
                checkBox?.setOnCheckedChangeListener(checkListener)
            } else {
                // Outside selection mode the checkbox is hidden and detached, and the card goes
                // back to full opacity in case this view was dimmed while selected.
                editContainer?.visibility = View.GONE
                checkBox?.setOnCheckedChangeListener(null)
                cardView?.alpha = 1f
            }

            titleView?.run {
                text = bean.title
                setFontSizeChangeListener(this@BookmarkViewHolder)
            }
            val dateText = dateFormatter.getTimeAgo(bean.date)
            dateView?.text = dateText
            imageView?.let {
                it.run {
                    setDefaultBackgroundEnabled(true)
                    setAdult(bean.isAdult)
                    refresh()
                }

                loadImage(it, bean.img, false)
            }
        }

        /**
         * Detaches the checkbox and font-size listeners and clears text and image, so a recycled
         * view keeps no callbacks or content from its previous bean.
         */
        override fun onRecycled() {
            super.onRecycled()

            checkBox?.setOnCheckedChangeListener(null)
            titleView?.run {
                text = null
                setFontSizeChangeListener(null)
            }
            dateView?.text = null
            imageView?.run {
                reset()
            }
        }

        /**
         * In selection mode, toggling the checkbox fires checkListener, which updates the
         * selection and the dimming; otherwise the click is forwarded with the holder's adapter
         * position.
         */
        override fun onClick(view: View) {
            if (isSelectionMode) {
                checkBox?.run {
                    isChecked = !isChecked
                }
            } else {
                onItemClickListener?.onItemClick(view, adapterPosition)
            }
        }

        /**
         * Reloads the image of the item at the current adapter position, cancelling the load
         * already running on that view first; does nothing if getItem returns null.
         */
        override fun onFontSizeChanged() {
            // only invoke when item is loaded
            getItem(adapterPosition)?.let { item ->
                imageView?.let {
                    cancelLoad(it)
                    loadImage(it, item.img, false)
                }
            }
        }
    }
}
