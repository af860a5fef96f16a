/*
 * A ViewGroup that splits its width into itemCount equal slots and shows one inflated item view,
 * an icon plus text, in the slot chosen by the item's position. setItem stores the item, requests
 * layout when the slot may change, and binds the views, inflating them on first use. clearItem
 * blanks the views but leaves them attached for reuse. onMeasure gives the child one slot's width,
 * and onLayout places it at its slot offset; both do nothing while itemCount is below 1. Because
 * itemCount is a plain property, changing it does not by itself request a new layout.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.support.annotation.IntRange
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.util.Logger

class NEventShortcutItem : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * This is the divisor for the slot width, so it must be at least 1 for the child to be
     * measured or placed.
     */
    var itemCount = 0

    private var item: InactiveItemBean? = null

    private var itemViews: ItemViews? = null


    private inline fun hasItems(): Boolean = itemCount >= 1

    private inline fun getItemView(): View? = itemViews?.itemView

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!hasItems()) {
            return
        }
        getItemView()?.let {
            // For example, 300 px with itemCount 3 gives the child exactly 100 px; the height spec
            // is passed through unchanged.
            it.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) / itemCount, View.MeasureSpec.EXACTLY),
                    heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!hasItems()) {
            return
        }
        val iv = getItemView() ?: return
        val item = this.item ?: return

        // A position past the last slot leaves the child unplaced.
        if (item.position >= itemCount) {
            return
        }
        // The integer division happens first: width 300, itemCount 3 and position 2 give 100 * 2 =
        // 200. The child then spans the full height b - t.
        val left = (r - l) / itemCount * item.position
        iv.layout(left, 0, left + iv.measuredWidth, b - t)
    }


    /**
     * Set inactive item
     * @param position The position of the item
     * @param text The text
     * @param imageUrl The icon url
     */
    fun setItem(@IntRange(from = 0) position: Int, text: String, imageUrl: String) {
        Logger.logDebug(TAG, "[setItem] pos: $position, text: $text, image: $imageUrl")
        // The slot offset depends on position, so only a first item or a moved item requests a new
        // layout.
        val needResize: Boolean = item?.let { it.position != position } ?: true
        if (needResize) {
            requestLayout()
        }
        val item = InactiveItemBean(position, text, imageUrl)
        this.item = item
        bindItem(item)
    }

    fun clearItem() {
        // With item null, the next setItem always counts as a move and requests layout.
        item = null
        itemViews?.let {
            ImageLoader.forView(this).clear(it.icon)
            it.icon.setImageDrawable(null)
            it.text.text = null
        }
    }

    private fun bindItem(item: InactiveItemBean) {
        // Inflated only once; View.inflate with this group as root attaches the layout here, and
        // the inner view is then found by id.
        if (itemViews == null) {
            itemViews = ItemViews(this)
        }
        itemViews?.let {
            // A blank URL skips loading and shows the default icon directly; for a non-blank URL
            // the same icon serves as the error drawable.
            if (item.imageUrl.isNotBlank()) {
                val options = RequestOptions()
                        .error(R.drawable.ic_event_jungle_voice)
                        .centerCrop()
                ImageLoader.forView(this)
                        .load(item.imageUrl)
                        .apply(options)
                        .into(it.icon, true, true)
            } else {
                ImageLoader.forView(this).clear(it.icon)
                it.icon.setImageResource(R.drawable.ic_event_jungle_voice)
            }
            it.text.text = item.text
            // INVISIBLE rather than GONE keeps the text's space reserved in the item layout.
            it.text.visibility = if (item.text.isNotBlank()) View.VISIBLE else View.INVISIBLE
        }
    }

    private companion object {
        private val TAG = NEventShortcutItem::class.java.simpleName
    }

    /**
     * Holds the last setItem arguments; onLayout uses position to pick the slot, and setItem
     * compares it to decide on relayout.
     */
    private data class InactiveItemBean(@IntRange(from = 0) val position: Int,
                                        val text: String,
                                        val imageUrl: String)

    private class ItemViews(rootView: ViewGroup) {
        val itemView: View = View.inflate(rootView.context, R.layout.item_shortcut_inactive, rootView).findViewById(R.id.inactive_item)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val text: TextView = itemView.findViewById(R.id.text)
    }
}
