/*
 * Binds one participant to a row of a vertical list whose item view is itself a horizontal
 * RecyclerView of that participant's videos. Binding gives the inner EventVideoAdapter the source,
 * the badge provider and click forwarding. It then loads the video list and scrolls to the video
 * the VideoProvider reports as current. Recycling undoes each of these steps and reports the
 * participant as unbound. The outer snap helper decides whether this row is the active one, while
 * the local horizontal one tracks the snapped video.
 */
package net.lantetix.phone.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.PositionSnapHelper

/*
 * A Recyclerview holder to display participant
 */
internal class ParticipantHolder(itemView: RecyclerView, verticalSnapHelper: PositionSnapHelper)
    : DataAdapter.BaseViewHolder<NEParticipantBean>(itemView) {

    /**
     * Outer list's snap helper, read only to check whether this row is the snapped one after a
     * list swap.
     */
    val snapHelper: PositionSnapHelper = verticalSnapHelper

    var source: ParticipantCallbacks.ParticipantSource? = null

    /**
     * Passed to the adapter before the field is stored, so inner items get it at once rather than
     * at the next bind.
     */
    var listener: ParticipantCallbacks.ParticipantListener? = null
        set(value) {
            adapter.setItemClickListener(value)
            field = value
        }

    var videoListener: EventVideoView.OnVideoSelectListener? = null
        set(value) {
            adapter.setVideoListener(value)
            field = value
        }

    /**
     * Read on each list swap to pick the starting horizontal index.
     */
    var videoProvider: VideoProvider? = null
    var badgeProvider: BadgeProvider? = null

    private val recyclerView: RecyclerView = itemView
    private val adapter: EventVideoAdapter = EventVideoAdapter(ImageLoader.forView(itemView))
    private val horizontalSnapHelper = PositionSnapHelper()
    /**
     * Kept so onRecycled reports the same bean that was passed to onParticipantBound; null while
     * unbound.
     */
    private var participant: NEParticipantBean? = null

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        horizontalSnapHelper.setListener(object : PositionSnapHelper.OnSnapPositionChangeListener {
            override fun onSnapPositionChange(oldPosHorizontal: Int, newPosHorizontal: Int) {
                Logger.logDebug(TAG, "[${EventVideoView.TAG}][onPositionChanged]" +
                        " position: $adapterPosition, horizontal pos: $oldPosHorizontal -> $newPosHorizontal")
                // Moving to a lower index reports 3, otherwise 4; snapping from 2 to 1 gives 3,
                // from 1 to 2 gives 4.
                val direction = if (oldPosHorizontal > newPosHorizontal) 3 else 4
                listener?.onPageSelected(direction)
                notifyHorizontalItemChanged(newPosHorizontal)
            }
        })
        horizontalSnapHelper.attachToRecyclerView(recyclerView)
    }

    override fun bindData(data: NEParticipantBean) {
        Logger.logDebug(TAG, "[${EventVideoView.TAG}] bindData($adapterPosition): $data")

        participant = data
        // assign source
        adapter.setParticipantSource(source)
        // assign click listener
        adapter.setBadgeProvider(badgeProvider)
        adapter.setOnItemClickListener {
            view, position ->
            itemClickListener?.onItemClick(view, position)
        }
        // Copies the row's ranking text onto each video's participant before the adapter receives
        // the list.
        data.videoList.map { it.participant?.rankingText = data.rankingText }
        // setup adapter side
        setHorizontalDataList(data.videoList)
        listener?.onParticipantBound(data)
    }

    override fun onBindData(data: NEParticipantBean, payloads: List<Any>) {
        Logger.logDebug(TAG, "[${EventVideoView.TAG}] bindData($adapterPosition)" +
                " payload: $payloads")
        // Payload 1 reloads the whole video list, 2 refreshes only the snapped video, and 3 is
        // passed through to every inner item.
        if (payloads.contains(1)) {
            setHorizontalDataList(data.videoList)
        }
        if (payloads.contains(2)) {
            notifyHorizontalItemChanged(horizontalSnapHelper.safeSnapPosition())
        }
        if (payloads.contains(3)) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount, 3)
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        Logger.logDebug(TAG, "[${EventVideoView.TAG}] onUnbindData($adapterPosition)")
        // Reports the stored bean as unbound before the adapter is cleared; nothing is reported if
        // the row was never bound.
        participant?.let {
            listener?.onParticipantUnbound(it)
            NoopBlockRunner()
        } ?: DirectBlockRunner()
        participant = null
        adapter.setParticipantSource(null)
        adapter.setBadgeProvider(null)
        adapter.setOnItemClickListener(null)
        // clear data
        adapter.swapData(null)
        // Resets the snapped video so a reused holder does not carry over the previous
        // participant's position.
        horizontalSnapHelper.setSnapPosition(0)
    }

    private fun setHorizontalDataList(list: List<VideoBean>) {
        Logger.logDebug(TAG, "[${EventVideoView.TAG}][setHorizontalDataList] pos: $adapterPosition, size: ${list.size}")
        adapter.swapData(list)
        // update horizontal scroll offset
        val video = videoProvider?.getVideo()
        // Picks the index of the video whose id matches the provider's current video; with ids
        // [10, 20, 30] and current id 20 this gives 1, and no match gives 0.
        val index = list.indexOfFirst { video?.id == it.id }.let { if (it == -1) 0 else it }
        recyclerView.scrollToPosition(index)
        // update horizontal pos
        val oldPosHorizontal = horizontalSnapHelper.getSnapPosition()
        // Keeps the horizontal snap helper in step with the scroll above.
        horizontalSnapHelper.setSnapPosition(index)
        Logger.logDebug(TAG, "[${EventVideoView.TAG}][setHorizontalDataList] position: $oldPosHorizontal -> $index")
        // once laid out, refresh the current horizontal item if this row is the snapped one
        itemView.post {
            if (adapterPosition == snapHelper.safeSnapPosition()) {
                notifyHorizontalItemChanged(horizontalSnapHelper.safeSnapPosition())
            }
        }
    }

    private fun notifyHorizontalItemChanged(position: Int) {
        Logger.logDebug(TAG, "[${EventVideoView.TAG}][notifyHorizontalItemChanged] pos: $position, payload: 2")
        // Payload 2 asks the adapter for a partial rebind of that one video rather than a full
        // one.
        adapter.notifyItemChanged(position, 2)
    }

    companion object {
        private val TAG = ParticipantHolder::class.java.simpleName
    }
}
