/*
 * Counts one-second ticks while playback state is 2. After five ticks for the selected video, it
 * calls the listener's onVideoReady with autoNext true. Selection and state changes repost or
 * cancel the tick, and an elapsedTicks of -1 marks that the count has finished for the current
 * video.
 */
package net.lantetix.phone.modules

import android.os.Handler
import net.lantetix.phone.modules.videoadapter.VideoCallback
import net.lantetix.phone.mvp.data.bean.VideoBean

class VideoPlaybackTimer : VideoCallback {

    /**
     * Bound to the Looper of the thread that builds this object, so construction needs a Looper
     * thread, and ticks run on it.
     */
    private val handler: Handler = Handler()
    private val tickTask = TickTask()

    private var playbackState = 0
    private var currentVideo: VideoBean? = null
    private var elapsedTicks = 0

    var listener: PlaybackListener? = null

    override fun onVideoSelected(videoBean: VideoBean) {
        if (videoBean == currentVideo) {
            return
        }

        // Ticking stops after it fires, so picking a new video while the state is still 2 must
        // repost the tick.
        val tickingEnded = elapsedTicks == -1
        this.currentVideo = videoBean
        elapsedTicks = 0
        if (tickingEnded && playbackState == 2) {
            handler.removeCallbacks(tickTask)
            handler.postDelayed(tickTask, tickIntervalMs)
        }
        // autoNext is false here, since the selection came from the caller and not from the tick
        // count.
        listener?.onVideoReady(videoBean, false)
    }

    override fun onPlaybackStateChanged(state: Int) {
        playbackState = state
        // Every state change first drops the pending tick, so only one tick is ever queued.
        handler.removeCallbacks(tickTask)

        if (playbackState == 2) {
            handler.postDelayed(tickTask, tickIntervalMs)
        }
    }

    fun reset() {
        handler.removeCallbacks(tickTask)
        playbackState = 0
        currentVideo = null
        elapsedTicks = 0
    }

    fun stopTicking() {
        handler.removeCallbacks(tickTask)
    }

    private inner class TickTask : Runnable {
        override fun run() {
            if (currentVideo == null) {
                return
            }

            // For example, state 2 for ticks 1 to 5 fires at about 5000 ms. Any other state keeps
            // reposting without counting.
            if (playbackState == 2 && elapsedTicks >= 0) {
                elapsedTicks++

                if (elapsedTicks >= maxTicks) {
                    listener?.onVideoReady(currentVideo!!, true)
                    elapsedTicks = -1
                }
            }

            if (elapsedTicks != -1) {
                handler.postDelayed(this, tickIntervalMs)
            }
        }
    }

    interface PlaybackListener {
        fun onVideoReady(videoBean: VideoBean, autoNext: Boolean)
    }

    companion object {
        private var tickIntervalMs: Long = 1000
        private var maxTicks = 5
    }
}
