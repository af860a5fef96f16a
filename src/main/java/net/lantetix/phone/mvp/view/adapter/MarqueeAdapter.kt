/*
 * Shows real-time items as an endlessly scrolling marquee. With more than one item, the list
 * reports a huge count and folds every position back onto the real data with a modulo. Row clicks
 * are folded the same way, so listeners receive a real data index. Each row is colored from the
 * item's own font and background strings.
 */
package net.lantetix.phone.mvp.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

class MarqueeAdapter(imageLoader: ImageLoader) : BaseImageAdapter<RealTimeBean, MarqueeAdapter.MarqueeViewHolder>(imageLoader) {

    override fun getItem(i: Int): RealTimeBean {
        val dataSize = getRealDataSize()
        // Wraps the position onto the real data: with 3 items, position 7 reads item 1.
        val position = if (dataSize > 0) i % dataSize else i
        return super.getItem(position)
    }

    /**
     * 實際資料筆數
     */
    fun getRealDataSize(): Int = items?.size ?: 0

    override fun getItemCount(): Int {
        val dataSize = getRealDataSize()
        // Only two or more items scroll endlessly; one item gives a count of 1 and an empty list
        // gives 0.
        return if (dataSize > 1) Integer.MAX_VALUE else dataSize
    }

    inner class MarqueeViewHolder(itemView: View?) :
            DataAdapter.BaseViewHolder<RealTimeBean>(itemView) {
        private val titleView: TextView? = itemView?.findViewById(R.id.marquee_text)

        override fun bindData(data: RealTimeBean) {
            var textColor = Color.BLACK
            // These are the defaults for when parsing fails. If fontColor cannot be parsed, the
            // background stays at this default. If only the background fails, the parsed text
            // color is replaced with black.
            var bkColor = -0x1
            try {
                textColor = Color.parseColor(data.fontColor)
                bkColor = Color.parseColor(data.backgroundColor)
            } catch (ex: Exception) {
                // 顏色格式錯誤時文字改用黑色
                textColor = Color.BLACK
            }

            titleView?.run {
                text = data.title
                setTextColor(textColor)
                setBackgroundColor(bkColor)
            }
        }

        /**
         * Clears the text and background so a recycled row shows no stale colors; the elvis keeps
         * the return type Unit when titleView is null.
         */
        override fun onRecycled() = titleView?.run {
            text = null
            background = null
        } ?: Unit

        override fun onClick(v: View?) {
            val dataSize = getRealDataSize()
            // A NO_POSITION of -1 stays negative under the modulo (-1 % 3 is -1), and an empty
            // list also gives -1, so in both cases no click is sent.
            val position = if (dataSize > 0) adapterPosition % dataSize else -1
            if (position >= 0) onItemClickListener?.onItemClick(v, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarqueeViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_marquee, parent, false)
        return MarqueeViewHolder(view)
    }
}
