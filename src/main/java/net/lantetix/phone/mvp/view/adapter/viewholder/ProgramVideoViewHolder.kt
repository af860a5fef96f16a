/*
 * Binds a VideoBean into a list row: cover image, title, an optional time-ago date, duration, an
 * optional program title, and a blocking mask for adult items that the checker says can't be
 * played. The setters for info provider, date flag, video model and adult checker are read in
 * bindData, so they must be called before it. bindData registers the holder as an observer of the
 * video model and wires every click to one shared listener. onRecycled undoes all of that. A
 * partial rebind with payload 1 refreshes only the program title's selection.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import java.util.Observable
import java.util.Observer
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.widget.IndicatorImage
import net.lantetix.phone.widget.bar.PlayableCheck
import net.lantetix.phone.widget.bar.VideoInfoProvider
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * ViewHolder for a video item.
 */

class ProgramVideoViewHolder : DataAdapter.BaseViewHolder<AdapterDataItem>, Observer {

    private val imageLoader: ImageLoader
    /**
     * Supplies the program-title text and the subcategory that decides its selected state; when
     * null, the text is set to null and the title is never selected.
     */
    private var infoProvider: VideoInfoProvider? = null
    private val cover: IndicatorImage
    private val title: TextView
    /**
     * Nullable and reassignable because init sets it to null when the campaign API is absent,
     * after which every programTitle?. call below does nothing.
     */
    private var programTitle: TextView?
    private val divider: View
    private val commentButton: ImageButton
    private val shareButton: ImageButton
    private val dateText: TextView
    private val playTimeText: TextView

    private val adultMask: ViewGroup
    private val adultPositiveButton: Button
    private val adultNegativeButton: Button

    /**
     * The holder adds itself as an observer of this in every bindData and removes itself in
     * onRecycled.
     */
    private var videoModel: ReadStatusStore? = null
    private var adultChecker: PlayableCheck? = null

    private val dateFormatter: DateTimeHelper
    /**
     * The bean last bound, set to null on recycle; update and updateReadState read it.
     */
    private var currentVideo: ReadStatusTracker.ReadableItem? = null
    /**
     * Set to true in the constructor; when false, the date text and divider stay hidden for every
     * bind.
     */
    private var showDate: Boolean = false
    /**
     * Shared by every clickable child, so the receiver tells clicks apart by the view passed with
     * adapterPosition; nothing happens if no item listener is set.
     */
    private val viewClickListener = View.OnClickListener { v ->
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick(v, adapterPosition)
        }
    }

    /**
     * Only program_title is cast to a nullable type, so the layout may omit it; the other casts
     * require their views. The adult buttons are wired once here and are not cleared on recycle.
     */
    constructor(itemView: View, imageLoader: ImageLoader) : super(itemView) {
        this.imageLoader = imageLoader
        cover = itemView.findViewById<View>(R.id.video_cover) as IndicatorImage
        title = itemView.findViewById<View>(R.id.video_title) as TextView
        programTitle = itemView.findViewById<View>(R.id.program_title) as TextView?
        divider = itemView.findViewById(R.id.divider)
        commentButton = itemView.findViewById<View>(R.id.comment_button) as ImageButton
        shareButton = itemView.findViewById<View>(R.id.share_button) as ImageButton
        dateText = itemView.findViewById<View>(R.id.date_time) as TextView
        playTimeText = itemView.findViewById<View>(R.id.item_play_time) as TextView
        adultMask = itemView.findViewById<View>(R.id.et_video_adult_mask) as ViewGroup
        adultPositiveButton = itemView.findViewById<View>(R.id.adult_positive_btn) as Button
        adultPositiveButton.setOnClickListener { viewClickListener.onClick(it) }
        adultNegativeButton = itemView.findViewById<View>(R.id.adult_negative_btn) as Button
        adultNegativeButton.setOnClickListener { viewClickListener.onClick(it) }

        dateFormatter = DateTimeHelper("yyyy-MM-dd HH:mm")
        showDate = true
        init()
    }

    private fun init() {
        cover.setDefaultBackgroundEnabled(true)
        cover.setVideo(true)
        cover.setModeAndStyle(IndicatorImage.Size.LARGE, IndicatorImage.Theme.DARK)

        // The mask consumes touches that reach it, so the row underneath can't be used while it
        // shows.
        adultMask.setOnTouchListener(TouchBlocker)

        // Checked once per holder: with no campaign API the program title is hidden and dropped
        // for the holder's whole life.
        val showCampaign = EtAppController.hasCampaignApi(ProviderRegistry.appData)

        if (showCampaign) {
            programTitle?.visibility = View.VISIBLE
        } else if (!showCampaign) {
            programTitle?.visibility = View.GONE
            programTitle = null
        }
    }


    fun setInfoProvider(infoProvider: VideoInfoProvider?) {
        this.infoProvider = infoProvider
    }

    fun setShowDate(showDate: Boolean) {
        this.showDate = showDate
    }

    fun setVideoModel(videoModel: ReadStatusStore?) {
        this.videoModel = videoModel
    }

    fun setAdultChecker(adultChecker: PlayableCheck?) {
        this.adultChecker = adultChecker
    }

    override fun bindData(adapterData: AdapterDataItem) {
        val item = adapterData.getBean<VideoBean>()
        // VideoBean is stored as a ReadStatusTracker.ReadableItem, which update and
        // updateReadState rely on.
        currentVideo = item
        // The mask shows for an adult item when a checker reports it not playable. A null checker
        // shows no mask.
        setAdultMaskVisible(item.isAdult && adultChecker?.isPlayable() == false)
        imageLoader.loadImage(cover, item.img)
        title.text = item.title

        // A date of 0 counts as absent. The divider goes INVISIBLE rather than GONE, so it still
        // takes up its layout space.
        if (showDate && item.date != 0L) {
            dateText.text = dateFormatter.getTimeAgo(item.date)
            divider.visibility = View.VISIBLE
        } else {
            dateText.text = null
            divider.visibility = View.INVISIBLE
        }
        // A play time of 0 or less hides the duration; any positive value is formatted by
        // DateTimeHelper.formatDuration.
        if (item.playTime > 0) {
            val formattedTime = DateTimeHelper.formatDuration(item.playTime, false)
            playTimeText.text = formattedTime
            playTimeText.visibility = View.VISIBLE
        } else {
            playTimeText.visibility = View.GONE
        }
        programTitle?.text = infoProvider?.getDescription(item)

        // Runs after currentVideo is set above, since the read state is taken from it.
        updateReadState()
        updateSelection(item)

        cover.setOnClickListener(viewClickListener)
        commentButton.setOnClickListener(viewClickListener)
        title.setOnClickListener(viewClickListener)
        shareButton.setOnClickListener(viewClickListener)
        programTitle?.setOnClickListener(viewClickListener)

        // Paired with deleteObserver in onRecycled, so updates stop once the row is reused.
        videoModel?.addObserver(this)
    }

    override fun onBindData(data: AdapterDataItem, payloads: MutableList<Any>) {
        // Only the first payload is read, so the list must not be empty; any value other than 1
        // changes nothing.
        if (payloads[0] == 1) {
            updateSelection(data.getBean<VideoBean>())
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        // Detached first, so a late update can't mark a row read after it has been cleared.
        videoModel?.deleteObserver(this)
        imageLoader.clear(cover)
        title.text = null
        dateText.text = null
        programTitle?.text = null
        programTitle?.setSelected(false)
        cover.setOnClickListener(null)
        commentButton.setOnClickListener(null)
        title.setOnClickListener(null)
        shareButton.setOnClickListener(null)
        programTitle?.setOnClickListener(null)
        currentVideo = null
    }

    /**
     * Reacts only when the notifier is a ReadStatusTracker: it marks the current video read, then
     * redraws the title state.
     */
    override fun update(observable: Observable, o: Any?) {
        if (observable is ReadStatusTracker) {
            observable.markRead(currentVideo)
            updateReadState()
        }
    }

    private fun updateSelection(bean: VideoBean) {
        // Selected when the provider returns a subcategory; a null provider or a null result
        // leaves it unselected.
        programTitle?.setSelected(infoProvider?.getSubcategory(bean) != null)
    }

    private fun updateReadState() {
        // The title's selected state shows whether the item has been read; invalidate runs only
        // when that state actually changes.
        val selected = currentVideo != null && currentVideo!!.isHaveRead
        if (title.isSelected != selected) {
            title.isSelected = selected
            title.invalidate()
        }
    }

    private fun setAdultMaskVisible(visible: Boolean) {
        if (visible) {
            adultMask.visibility = View.VISIBLE
        } else {
            // GONE also removes the mask from layout, so it takes no space when hidden.
            adultMask.visibility = View.GONE
        }
    }
}
