/*
 * Shows a vertical, snapping list of event participants and moves one shared EtVideoPlayer into
 * whichever row the adapter reports as selected. The PositionSnapHelper tracks the snapped row and
 * this view rebinds that row through the adapter. The adapter calls the OnVideoSelectListener
 * given to it, and that listener reparents the player and loads the video when its id differs from
 * focusVideo. focusVideo and participantBadgeUrl reach the adapter through provider objects, so
 * the adapter reads the current values whenever it asks. Playback is blocked while an attached
 * Lifecycle is below RESUMED, and the pause, resume and destroy handlers run only after
 * setLifecycle registers this view.
 */
package net.lantetix.phone.widget

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.view.etview.EtVideoPlayer
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.PositionSnapHelper
import net.lantetix.phone.widget.divider.SnapTouchListener

/**
 * A view for navigating videos within an event
 * 活動影片導航
 */
class EventVideoView : FrameLayout, LifecycleObserver, ParticipantCallbacks {

    companion object {
        val TAG: String = EventVideoView::class.java.simpleName
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The one player instance for all rows; it is moved between row containers rather than created
     * per row.
     */
    private val videoPlayer: EtVideoPlayer
    private val recyclerView: RecyclerView
    private val videoListAdapter: VideoListAdapter
    private val positionController: PositionSnapHelper
    private val snapTouchListener: SnapTouchListener

    /**
     * Stays null until setLifecycle is called, and while null updatePlayback does not block on
     * lifecycle state.
     */
    private var lifecycle: Lifecycle? = null
    /**
     * Play button of the row that currently holds the player; it is hidden when the player moves
     * to another row, and the playback callbacks show or hide it.
     */
    private var playButton: ImageView? = null
    private var participantBadgeUrl: String? = null
    var focusVideo: VideoBean? = null
        private set

    /**
     * True when the player was not playing at ON_PAUSE, which makes onResume skip startPlayback.
     */
    private var wasIdleOnPause = false

    /**
     * Implemented below and handed to the adapter, which passes the row's root view and the video
     * to show in it.
     */
    interface OnVideoSelectListener {

        fun onSelect(rootView: View, eventVideo: VideoBean)
    }

    /**
     * Forwarded to the adapter before the field is stored, so the adapter and this view hold the
     * same source.
     */
    var voteEventCallback: ParticipantCallbacks.ParticipantSource? = null
        set(value) {
            videoListAdapter.setParticipantSource(value)
            field = value
        }

    var eventVideoCallback: ParticipantCallbacks.ParticipantListener? = null
        set(value) {
            videoListAdapter.setClickListener(value)
            field = value
        }

    /**
     * The snap helper is created before the adapter that takes it, and it is attached to the list
     * only after the list has its adapter and layout manager; the listeners are wired last.
     */
    init {
        videoPlayer = EtVideoPlayer(context)
        recyclerView = RecyclerView(context)
        positionController = PositionSnapHelper()
        videoListAdapter = VideoListAdapter(ImageLoader.forView(this), positionController)
        snapTouchListener = SnapTouchListener(positionController, resources.displayMetrics)

        videoPlayer.also {
            it.setLiveMode(true, false)
            it.setDefaultMute(false)
            it.setPvHitEnabled(true)
        }

        recyclerView.also { view ->
            view.adapter = videoListAdapter
            view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            view.addOnItemTouchListener(snapTouchListener)
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        positionController.attachToRecyclerView(recyclerView)
        positionController.setListener(object : PositionSnapHelper.OnSnapPositionChangeListener {
            override fun onSnapPositionChange(from: Int, to: Int) {
                Logger.logDebug(TAG, "[onPositionChanged] $from -> $to")
                // An equal or higher target index reports 2 and a lower one reports 1; for example
                // 3 -> 4 gives 2 and 4 -> 3 gives 1.
                eventVideoCallback?.onPageSelected(if (from <= to) 2 else 1)
                notifyVerticalItemChanged(to, 2)
            }
        })

        videoListAdapter.setVideoListener(object : OnVideoSelectListener {
            override fun onSelect(rootView: View, eventVideo: VideoBean) {
                Logger.logDebug(TAG, "[onSelect] video: $eventVideo")
                // place video in selected view
                val newParent = rootView.findViewById<ViewGroup?>(R.id.video_container)
                val parent = videoPlayer.parent
                val oldParent = parent as? ViewGroup
                // Reparents only when the row's container differs, and removes the player from its
                // old parent first because a View can have only one parent.
                if (newParent != oldParent) {
                    oldParent?.removeView(videoPlayer)
                    newParent?.addView(videoPlayer)
                }
                // Hides the previous row's button before taking the new row's button.
                playButton?.visibility = View.INVISIBLE
                playButton = rootView.findViewById(R.id.event_play_button)

                // start new video if different
                val id = eventVideo.id
                val oldVideo = focusVideo
                // Selecting the row already in focus only moves the player; a new id replaces
                // focusVideo, loads the video and reports the old and new videos to the listener.
                if (null == oldVideo || id != oldVideo.id) {
                    val previousVideo = focusVideo
                    focusVideo = eventVideo
                    setVideo(eventVideo)

                    eventVideoCallback?.onVideoChanged(previousVideo, eventVideo)
                }
            }
        })
        // The adapter reads focusVideo through this provider each time it asks, so it always sees
        // the current focus.
        videoListAdapter.setVideoProvider(object : VideoProvider {
            override fun getVideo() = focusVideo
        })
        videoListAdapter.setBadgeProvider(object : BadgeProvider {
            override fun getBadgeUrl() = participantBadgeUrl
        })

        videoPlayer.setPlaybackCallback(object : VideoPlaybackView.PlaybackCallbackAdapter() {

            // Id of focusVideo captured when the state reason is 1; 0 means no id has been
            // captured yet.
            private var lastVideoId = 0L

            override fun onPlayerReady(playWhenReady: Boolean) {
                // When the player is ready to play it gets a black background and the listener is
                // told; otherwise the play button is shown.
                if (playWhenReady) {
                    videoPlayer.setBackgroundResource(android.R.color.black)
                    eventVideoCallback?.onPlayerReady()
                } else {
                    updateImageVisibility(View.VISIBLE)
                }
            }

            override fun onPlayerStateChanged(oldState: Int, reason: Int) {
                if (1 == reason) {
                    lastVideoId = focusVideo?.id ?: 0L
                }
                // Reasons 1 and 4 clear the background set in onPlayerReady, and reason 2 hides
                // the play button.
                if (1 == reason || 4 == reason) {
                    videoPlayer.background = null
                }
                if (2 == reason) {
                    updateImageVisibility(View.INVISIBLE)
                }
            }

            override fun onPlaybackError(errorCode: Int) {
                super.onPlaybackError(errorCode)
                updateImageVisibility(View.VISIBLE)
            }

            override fun onPlaylistReload(position: Int, item: VideoBean) {
                eventVideoCallback?.onVideoSelected(item)
            }

            // Hides the button when no id has been captured and applies state only while the
            // captured id matches focusVideo; otherwise the button is left alone, so a captured id
            // of 5 with a focus id of 7 changes nothing.
            private fun updateImageVisibility(state: Int) {
                if (0L == lastVideoId) {
                    playButton?.visibility = View.INVISIBLE
                } else if (lastVideoId == focusVideo?.id) {
                    playButton?.visibility = state
                }
            }
        })
    }

    /**
     * Clicks on list items reach the listener with the item's view; the listener is not registered
     * on this FrameLayout itself.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        videoListAdapter.setOnItemClickListener(object : DataAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                listener?.onClick(view)
            }
        })
    }

    fun isVideoPlaying() = videoPlayer.isPlaying()

    fun setParticipantList(list: List<NEParticipantBean>?) {
        Logger.logDebug(TAG, "[setParticipantList] ${list?.size}")
        // reset adapter
        videoListAdapter.swapData(list)

        // Finds the row of the focused video's participant; with no items or no match (-1) it
        // falls back to row 0.
        var index = videoListAdapter.items?.let { list ->
            list.indexOfFirst { it.id == focusVideo?.participant?.id }
        } ?: 0
        if (-1 == index) {
            index = 0
        }

        // reset controller
        val preIndex = positionController.getSnapPosition()
        positionController.setSnapPosition(index)
        // Scrolls only when the snap position changed, so an unchanged position keeps the current
        // scroll.
        if (preIndex != index) {
            recyclerView.scrollToPosition(index)
        }

        Logger.logError(TAG, "[setParticipantList] position: $preIndex -> $index")

        // Posted so the rebind runs after the data swap and scroll have been handled; it is
        // skipped when the list is empty.
        post {
            if (videoListAdapter.itemCount > 0) {
                notifyVerticalItemChanged(index, 2)
            }
        }
    }

    fun setParticipantBadgeUrl(url: String) {
        participantBadgeUrl = url
        // Rebinds every row with payload 3 so the rows read the new url through the badge
        // provider.
        videoListAdapter.notifyItemRangeChanged(0, videoListAdapter.itemCount, 3)
    }

    fun setEventName(eventName: String) {
        videoPlayer.setProgramName(eventName)
    }

    fun notifyParticipant(pid: Long, videoList: List<VideoBean>) {
        Logger.logDebug(TAG, "[notifyParticipant] pid: $pid, size: ${videoList.size}")
        // Finds the row by participant id, stores the new video list on it and rebinds it with
        // payload 1; nothing happens when items is null or getItem returns null.
        videoListAdapter.items?.let { list ->
            val index = list.indexOfFirst { pid == it.id }
            val bean = videoListAdapter.getItem(index)
            bean?.let {
                bean.videoList = videoList
                notifyVerticalItemChanged(index, 1)
            }
        }
    }

    fun setLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        this.lifecycle = lifecycle
    }

    private fun notifyVerticalItemChanged(index: Int, payload: Int) {
        Logger.logDebug(TAG, "[notifyVerticalItemChanged] pos: $index, payload: $payload")
        videoListAdapter.notifyItemChanged(index, payload)
    }

    fun resetVideo(videoBean: VideoBean) {
        Logger.logDebug(TAG, "[resetVideo] $videoBean")
        // Reloads only when the video is the focused one; other ids are ignored.
        if (focusVideo?.id == videoBean.id) {
            setVideo(videoBean)
        }
    }

    /**
     * startPlayback prepares the player and resumePlayback starts it, and both pass the lifecycle
     * and focus checks in updatePlayback.
     */
    fun startPlayback() {
        updatePlayback(false)
    }

    fun resumePlayback() {
        updatePlayback(true)
    }

    fun pausePlayer() {
        videoPlayer.onPause()
    }

    fun pausePlayback() {
        videoPlayer.pausePlayback()
    }

    fun releasePlayer() {
        videoPlayer.reload()
    }

    private fun setVideo(video: VideoBean) {
        Logger.logDebug(TAG, "[setVideo] ${video.id}")
        // An id of 0 clears the player's list instead of loading it. Other ids load a one-item
        // list from position 0 and then go through startPlayback.
        if (0L == video.id) {
            videoPlayer.setVideoList(null, 0)
            videoPlayer.setTrackStartPosition(0L)
        } else {
            videoPlayer.setRepeatMode(2)
            videoPlayer.setVideoList(mutableListOf(video), 0)
            videoPlayer.setTrackStartPosition(0L)
            startPlayback()
        }
    }

    private fun updatePlayback(playing: Boolean) {
        // Returns only when a lifecycle is set and is below RESUMED; with no lifecycle the
        // comparison is null == false, which is false, so the method goes on.
        if (lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == false) {
            return
        }

        // A missing focus video or an id of 0 does nothing, matching setVideo, which clears the
        // list for id 0.
        if (null != focusVideo && 0L != focusVideo?.id) {
            if (playing) {
                videoPlayer.startPlayback()
            } else {
                videoPlayer.preparePlayer()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        if (!wasIdleOnPause) {
            startPlayback()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // This flag is read by onResume to decide whether to call startPlayback.
        wasIdleOnPause = !videoPlayer.isPlaying()
        pausePlayer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Releases the player and the adapter and unregisters from the lifecycle, so this view
        // gets no further lifecycle events.
        videoPlayer.onDestroy()
        lifecycle?.removeObserver(this)
        videoListAdapter.release()
        recyclerView.removeOnItemTouchListener(snapTouchListener)
    }
}
