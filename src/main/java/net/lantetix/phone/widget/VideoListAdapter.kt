/*
 * Adapts a list of NEParticipantBean items for a RecyclerView in which every item view is itself a
 * full-size RecyclerView wrapped in a ParticipantHolder. Callers set the listeners and providers
 * first. onCreateViewHolder copies whatever is set at that moment into each new holder, together
 * with the snap helper given to the constructor.
 */
package net.lantetix.phone.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.PositionSnapHelper

/**
 * 影音列表 Adapter
 */
class VideoListAdapter(imageLoader: ImageLoader, private val verticalSnapHelper: PositionSnapHelper) : BaseImageAdapter<NEParticipantBean, DataAdapter.BaseViewHolder<NEParticipantBean>>(imageLoader) {
    /**
     * These values are held only to be handed to new holders; changing one after holders exist
     * leaves those holders with the old value.
     */
    private var clickListener: ParticipantCallbacks.ParticipantListener? = null
    private var videoListener: EventVideoView.OnVideoSelectListener? = null
    private var videoProvider: VideoProvider? = null
    private var participantSource: ParticipantCallbacks.ParticipantSource? = null
    private var badgeProvider: BadgeProvider? = null

    /**
     * 設定即時事件狀態回呼函式
     *
     * @param clickListener 回呼函式
     */
    fun setClickListener(clickListener: ParticipantCallbacks.ParticipantListener?) {
        this.clickListener = clickListener
    }

    /**
     * 設定影音事件回呼函式
     *
     * @param videoListener 回呼函式
     */
    fun setVideoListener(videoListener: EventVideoView.OnVideoSelectListener?) {
        this.videoListener = videoListener
    }

    /**
     * 設定即時事件資料來源
     *
     * @param participantSource 資料來源提供者
     */
    fun setParticipantSource(participantSource: ParticipantCallbacks.ParticipantSource?) {
        this.participantSource = participantSource
    }

    /**
     * 設定影音播放控制器
     *
     * @param videoProvider 影音播放控制器
     */
    fun setVideoProvider(videoProvider: VideoProvider?) {
        this.videoProvider = videoProvider
    }


    /**
     * Like the other setters, this takes effect only for holders created afterwards.
     */
    fun setBadgeProvider(badgeProvider: BadgeProvider?) {
        this.badgeProvider = badgeProvider
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<NEParticipantBean> {
        // Each item view is a new RecyclerView that fills its parent, so every item fills the
        // outer list.
        val childView = RecyclerView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        // Every holder shares the single verticalSnapHelper passed to the adapter.
        return ParticipantHolder(childView, verticalSnapHelper).apply {
            listener = this@VideoListAdapter.clickListener
            videoListener = this@VideoListAdapter.videoListener
            videoProvider = this@VideoListAdapter.videoProvider
            source = participantSource
            badgeProvider = this@VideoListAdapter.badgeProvider
            // onItemClickListener comes from the base adapter and becomes the holder's item click
            // listener.
            setItemClickListener(onItemClickListener)
        }
    }
}
