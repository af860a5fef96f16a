/*
 * Decides when one shared player view sits in a list item and plays, driven by visibility,
 * lifecycle events, live and VIP counters, and the player's own playlist events. Every trigger
 * leads to startPlayer or stopPlayer. startPlayer runs only when performCanLivePlay holds; it asks
 * the adapter for the current holder, moves the player view into that holder's container and
 * prepares a one-item playlist. stopPlayer hides, stops and detaches the view. The state shared
 * across calls is the bound holder, the current video and the two counters.
 */
package net.lantetix.phone.modules.videoadapter.suddenlylive

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.view.View
import android.view.ViewGroup
import net.lantetix.phone.modules.videoadapter.AdapterController
import net.lantetix.phone.modules.videoadapter.EmptyVideoAdapter
import net.lantetix.phone.modules.videoadapter.VideoAdapter
import net.lantetix.phone.modules.videoadapter.VideoAdapter.VideoHolder
import net.lantetix.phone.modules.videoadapter.VideoCallback
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView
import net.lantetix.phone.util.Logger

/**
 * AdapterController with support for the sudden-live feature.
 */

class SuddenlyLiveAdapterControllerImpl(
    private val lifecycle: Lifecycle,
    private val player: VideoPlaybackView,
    val suddenlyLiveMgr: SuddenlyLiveManager
) : LifecycleObserver, AdapterController {
    companion object {
        private val TAG = SuddenlyLiveAdapterControllerImpl::class.java.simpleName
    }

    private var adapter: VideoAdapter
    private var logEnabled: Boolean = false

    private var boundHolder: VideoHolder? = null
    private var currentVideo: VideoBean? = null
    private var callback: VideoCallback? = null
    private var visible: Boolean = false
    private var liveCount: Int = 0 // The player may play only while this is positive.
    private var vipCount: Int = 0 // If non-zero, it prevents the player from showing.

    init {
        adapter = EmptyVideoAdapter()
        lifecycle.addObserver(this)
        // Starts invisible so the first performShowPlayer sees a change and calls onStart.
        player.root.visibility = View.INVISIBLE
        player.setPlaybackCallback(object : VideoPlaybackView.PlaybackCallbackAdapter() {
            override fun onPlaylistEnded() {
                // Reports the finished video to the manager before stopPlayer clears currentVideo.
                currentVideo?.let {
                    Logger.logDebug(TAG, "onPlaylistEnded: (videoId: ${it.id})")
                    suddenlyLiveMgr.notifyVideoSelected(it)
                }
                stopPlayer()
            }

            override fun onPlayerStateChanged(oldState: Int, newState: Int) {
                callback?.onPlaybackStateChanged(newState)
            }

            override fun onPlaylistReload(position: Int, bean: VideoBean) {
                // Only a reload of the prepared video is reported; the player is stopped in every
                // case.
                if (bean == currentVideo) {
                    Logger.logDebug(TAG, "onPlaylistReload: (${bean.id})")
                    suddenlyLiveMgr.notifyVideoChanged(bean)
                }
                stopPlayer()
            }
        })
        player.setComponentCallback(VideoPlaybackView.ComponentCallbackAdapter())
    }

    /**
     * startPlayer reads the adapter through here, so an adapter set by setAdapter is used from the
     * next startPlayer call on.
     */
    fun getAdapter(): VideoAdapter = adapter

    override fun setAdapter(adapter: VideoAdapter) {
        this.adapter = adapter
    }

    override fun onVisible() {
        visible = true
        startPlayer()
    }

    override fun onInvisible() {
        visible = false
        stopPlayer()
    }

    override fun onVipStart() {
        // Only the move from 0 to 1 stops the player; later starts just count up.
        vipCount++
        if (vipCount == 1) {
            stopPlayer()
        }
    }

    override fun onVipEnd() {
        // At 0 startPlayer is tried, which still needs every other condition of
        // performCanLivePlay.
        vipCount--
        if (vipCount == 0) {
            startPlayer()
        }
    }

    override fun onLiveStart() {
        // Each start tries startPlayer, which does nothing more when a holder at the same position
        // is already bound.
        liveCount++
        if (liveCount > 0) {
            startPlayer()
        }
    }

    override fun onLiveEnd() {
        // For example, two live starts and then one end leave 1, so startPlayer is tried again
        // instead of stopping.
        liveCount--
        if (liveCount == 0) {
            stopPlayer()
        } else {
            startPlayer()
        }
    }

    override fun setCallback(callback: VideoCallback) {
        this.callback = callback
    }

    private fun startPlayer() {
        if (logEnabled) {
            Logger.logInfo(
                TAG, "[startPlayer] ", performCanLivePlay(),
                " = isVisible: ", visible,
                ", state: ", lifecycle.currentState,
                ", live count: ", liveCount,
                ", vip count: ", vipCount
            )
        }

        // For example, visible, RESUMED, liveCount 1 and vipCount 0 pass; any VIP, liveCount 0 or
        // a non-resumed lifecycle returns here.
        if (!performCanLivePlay()) {
            return
        }

        val newHolder = getAdapter().findCurrentHolder()
        // Without a holder there is nothing to play on, so any bound player is torn down.
        if (newHolder == null) {
            stopPlayer()
            return
        }
        // This compares Int with Int?, so it is never equal while no holder is bound. An equal
        // position counts as already playing, and everything below, including performShowPlayer,
        // is skipped.
        if (newHolder.getAdapterPosition() == boundHolder?.getAdapterPosition()) {
            return
        }

        val newVideo = newHolder.video
        if (newVideo == null) {
            stopPlayer()
            return
        }
        if (performIsHolderBound()) {
            // The view moves to a different holder object only when the adapter confirms a match;
            // otherwise it stays in the old container.
            if (boundHolder != newHolder && getAdapter().matchesHolder(newHolder)) {
                performUnbindHolder()
                performBindHolder(newHolder)
            }
            // A new video first hides and stops the old one, so currentVideo is cleared before the
            // one-item playlist is replaced.
            if (currentVideo != newVideo) {
                if (currentVideo != null) {
                    performHidePlayer()
                    performReleaseVideo()
                }
                performPrepareVideo(newVideo)
                callback?.onVideoSelected(newVideo)
            }
        } else {
            performBindHolder(newHolder)
            performPrepareVideo(newVideo)
            callback?.onVideoSelected(newVideo)
        }
        // Runs after both branches; any hide above made the view invisible, so this starts it
        // again.
        performShowPlayer()
    }

    private fun stopPlayer() {
        if (logEnabled) {
            Logger.logInfo(TAG, "[stopPlayer]")
        }
        // Order matters: hide and release return early without a bound holder, so unbinding first
        // would leave the player running.
        performHidePlayer()
        performReleaseVideo()
        performUnbindHolder()
    }

    private fun performCanLivePlay(): Boolean {
        return visible
                && lifecycle.currentState == Lifecycle.State.RESUMED
                && liveCount > 0
                && vipCount == 0
    }

    private fun performBindHolder(holder: VideoHolder) {
        if (logEnabled) {
            Logger.logDebug(TAG, "bindHolder: , ", holder)
        }
        holder.container.addView(player.root)
        // Setting boundHolder enables the prepare, show, hide and release steps.
        boundHolder = holder
    }

    private fun performUnbindHolder() {
        if (logEnabled) {
            Logger.logDebug(TAG, "unbindHolder: , ", boundHolder, ", ", currentVideo)
        }
        boundHolder = null
        (player.root.parent as? ViewGroup)?.removeView(player.root)
    }

    private fun performIsHolderBound(): Boolean {
        return (boundHolder != null)
    }

    private fun performPrepareVideo(newVideo: VideoBean) {
        // Without a bound holder, currentVideo stays unchanged.
        if (!performIsHolderBound()) {
            return
        }
        Logger.logDebug(
            TAG,
            "internalPrepare: (position: ${boundHolder?.getAdapterPosition()}, videoId: ${newVideo.id})"
        )
        currentVideo = newVideo
        // A one-item list starting at index 0 plays just this video, so the playlist ends when
        // this video ends.
        player.setVideoList(mutableListOf(newVideo), 0)
    }

    private fun performShowPlayer() {
        if (!performIsHolderBound()) {
            return
        }

        // The visibility check means repeated calls start the player only once.
        if (player.root.visibility != View.VISIBLE) {
            player.root.visibility = View.VISIBLE
            player.setLiveMode(true, true)
            player.onStart()
        }
    }

    private fun performHidePlayer() {
        if (!performIsHolderBound()) {
            return
        }

        // Repeated hides pause only once, while the view is still visible.
        if (player.root.visibility != View.INVISIBLE) {
            player.root.visibility = View.INVISIBLE
            player.setLiveMode(false, true)
            player.onPause()
        }
    }

    private fun performReleaseVideo() {
        if (!performIsHolderBound()) {
            return
        }
        player.onStop()
        // Clearing currentVideo makes the next startPlayer prepare again, even for the same bean.
        currentVideo = null
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    private fun performOnCreate() {
        if (logEnabled) {
            Logger.logInfo(TAG, "[performOnCreate]")
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    private fun performOnResume() {
        if (logEnabled) {
            Logger.logInfo(TAG, "[performOnResume]")
        }
        // Resuming checks every play condition again.
        startPlayer()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    private fun performOnPause() {
        if (logEnabled) {
            Logger.logInfo(TAG, "[performOnPause]")
        }
        stopPlayer()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun performOnDestroy() {
        if (logEnabled) {
            Logger.logInfo(TAG, "[performOnDestroy]")
        }
        player.onDestroy()
        // Removes the observer and callback so no later lifecycle events or player states reach
        // them.
        lifecycle.removeObserver(this)
        callback = null
    }
}
