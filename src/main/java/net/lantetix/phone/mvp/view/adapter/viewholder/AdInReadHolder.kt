/*
 * Plays an in-read ad in a list row and remembers its progress per adapter position, so that a
 * rebound row can continue where it stopped. The SparseArray passed in is shared across holders.
 * Each bindData call reads that array to seed the view, then registers a listener that overwrites
 * the entry as the ad reports progress. onRecycled drops the bean and stops the view.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.util.SparseArray
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.widget.ETAdInRead
import net.lantetix.phone.widget.bar.ProgressListener
import net.lantetix.phone.widget.divider.DataAdapter

class AdInReadHolder(
        itemView: View,
        private val lastDurations: SparseArray<LastDuration>
) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {

    companion object

    private val adInRead = itemView.findViewById<ETAdInRead>(R.id.ad_view)

    private var adBean: AdBean? = null

    override fun bindData(adapterData: AdapterDataItem) {
        val currentBean = adapterData.getBean<AdBean>()

        adBean = currentBean

        adInRead.bindData(currentBean)

        val durationData = lastDurations.get(layoutPosition)

        // When no entry is saved for this position, the view gets -2 and a count of 0. Otherwise
        // it continues from the stored duration and count.
        if (durationData == null) {
            adInRead.setTrackingOffset(-2, 0)
        } else {
            adInRead.setTrackingOffset(durationData.duration, durationData.count)
        }

        adInRead.setAdDurationCallback(
                object: ProgressListener {
            override fun onProgress(progress: Long, count: Int) {
                val newDurationData = LastDuration()
                newDurationData.duration = progress
                newDurationData.count = count
                // layoutPosition is read when progress fires, not at bind time, so the entry is
                // stored under the holder's current position.
                lastDurations.put(layoutPosition, newDurationData)
            }
        })

        adInRead.startAd()
    }

    override fun onClick(view: View) {
        val bean = adBean
        if (bean == null) {
            DirectBlockRunner()
        } else {
            itemChildClickListener?.onItemChildClick(view, adapterPosition, bean)
            NoopBlockRunner()
        }
    }

    override fun onRecycled() {
        adBean = null
        adInRead.stop()
    }

    inner class LastDuration {
        var duration = 0L
        var count = 0
    }
}
