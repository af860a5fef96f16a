/*
 * Sends analytics events for a video player and remembers, per video, which one-time events have
 * already gone out. Callers set currentVideo, whose setter resets the pending flags whenever the
 * video id changes. They then report through sendEvent, which either logs a labelled event through
 * Analytics2 or, for the first VIDEO_PLAYING, calls sendGaCustomEvent. sendGaCustomEvent builds a
 * HitBuilders event with custom dimensions and notifies weakly held listeners. PlayerState is a
 * Parcelable holding the video id and both flags.
 */
package net.lantetix.phone.modules

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.analytics.HitBuilders
import net.lantetix.phone.config.PlayerEventCodes
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.util.Logger
import java.lang.ref.WeakReference

open class PlayerPvTracker<BEAN : PlayerPvTracker.VideoItem> {
    interface VideoItem {
        val id: Long
        val title: String?
        val videoType: Short
        val startTime: Long // unix timestamp in milli-second
    }

    class PlayerState : Parcelable {

        var videoId: Long = 0
        /**
         * True until the first VIDEO_PLAYING for the current video has been sent.
         */
        var videoPlayingPending: Boolean = true
        /**
         * True until the first PLAY; after that, PLAY is reported as CONTINUE_PLAY.
         */
        var playPending: Boolean = true

        constructor()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order of long, byte, byte must match the reads in the Parcel constructor.
            dest.writeLong(videoId)
            dest.writeByte(if (videoPlayingPending) 1.toByte() else 0.toByte())
            dest.writeByte(if (playPending) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int {
            return 0
        }

        constructor(source: Parcel) {
            videoId = source.readLong()
            videoPlayingPending = source.readByte().toInt() != 0
            playPending = source.readByte().toInt() != 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<PlayerState> = object : Parcelable.Creator<PlayerState> {
                override fun createFromParcel(source: Parcel): PlayerState {
                    return PlayerState(source)
                }

                override fun newArray(size: Int): Array<PlayerState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private val listeners = ArrayList<WeakReference<PlayStateListener>>()

    var playerState = PlayerState()
    var pageName: String? = null

    var autoPlayEnabled = false

    var currentVideo: BEAN? = null
        set(video) {
            // The reset happens before the new video is stored, so a new id starts with fresh
            // flags. Setting the same id keeps them, and null sets videoId to 0.
            if (!isSameVideo(currentVideo, video)) {
                resetPlayerState()
            }
            field = video
            playerState.videoId = video?.id ?: 0L
        }

    fun sendEvent(action: PlayerEventCodes.PlayerEvent, value: Any?) {

        val video = currentVideo ?: return

        var videoAction = action
        var eventValue: String? = null
        var trackingPath = buildTrackingPath()

        when (videoAction) {
            PlayerEventCodes.PlayerEvent.PLAY -> if (playerState.playPending) {
                playerState.playPending = false // only once
            } else {
                videoAction = PlayerEventCodes.PlayerEvent.CONTINUE_PLAY
            }
            // For example, a path of home/42/Foo with value 43 becomes home/42/Foo/43.
            PlayerEventCodes.PlayerEvent.NEXT_VIDEO, PlayerEventCodes.PlayerEvent.PREV_VIDEO -> trackingPath = trackingPath + "/" + value
            PlayerEventCodes.PlayerEvent.PLAY_PROGRESS -> eventValue = value.toString()

            // The first VIDEO_PLAYING per video goes only to the custom event. Later ones fall
            // through to logEvent.
            PlayerEventCodes.PlayerEvent.VIDEO_PLAYING -> if (playerState.videoPlayingPending) {
                sendGaCustomEvent(videoAction, 1f, value)
                playerState.videoPlayingPending = false
                return // only once
            }
            else -> {
            }
        }

        // PLAY_PROGRESS is the only event that puts a value into the label here; every other event
        // passes null.
        Analytics2.logEvent(GaUtil.getVideoEventLabel(video.videoType, videoAction, eventValue),
                trackingPath)
    }

    /**
     * send GA custom event and notify the listeners
     */
    fun sendGaCustomEvent(videoAction: PlayerEventCodes.PlayerEvent, amount: Float, extra: Any?) {

        // NOTE: extra is not used by us for now

        val video = currentVideo ?: return

        val videoId = video.id
        val videoType = video.videoType
        val videoEventCode = PlayerEventCodes.getEventCode(videoType, videoAction)
        val videoEventName = GaUtil.getVideoEventName(videoType, videoAction)

        var trackingPath = buildTrackingPath()

        val builder = HitBuilders.EventBuilder()
        builder.setCategory("android")
        builder.setAction(videoEventName)
        // The elapsed whole minutes since startTime go into both the path and dimension 4. For
        // example, a start 150000 ms ago gives 2, since integer division drops the rest.
        if (videoType.toInt() == 1 && videoAction == PlayerEventCodes.PlayerEvent.PLAY_TIME) {
            // append elapsed minutes of the live stream to the tracking path
            var currMinutes = (DateTimeHelper.nowMillis() - video.startTime) / 60 / 1000
            // A start time later than now gives a negative count, which is logged and clamped to
            // 0.
            if(currMinutes < 0) {
                val exception = Exception("PlayerPvTracker, [sendGaCustomEvent] live current time < 0, " +
                        "video_id: " + videoId + ", " +
                        "start_time: " + video.startTime)
                Logger.logException(exception)
                currMinutes = 0
            }
            trackingPath = trackingPath + "/" + currMinutes

            builder.setCustomDimension(4, currMinutes.toString())
        }
        builder.setLabel(trackingPath)
        // The event code chooses the custom metric index, and amount is its value; sendEvent
        // passes 1 for the first VIDEO_PLAYING.
        builder.setCustomMetric(videoEventCode, amount)
        builder.setCustomDimension(1, videoId.toString())
        builder.setCustomDimension(2, video.title)
        builder.setCustomDimension(3, GaUtil.getVideoTypeName(videoType))
        Analytics2.logParamsById(videoEventCode, builder.build())

        notifyListeners(videoAction, videoType, videoId)
    }

    interface PlayStateListener {
        fun onPlayerEvent(action: PlayerEventCodes.PlayerEvent, videoType: Short, videoId: Long)
    }

    fun addListener(listener: PlayStateListener) {
        listeners.add(WeakReference(listener))
    }

    private fun notifyListeners(action: PlayerEventCodes.PlayerEvent, videoType: Short, videoId: Long) {
        // Collected listeners are skipped but stay in the list. Each addListener call adds a new
        // entry, even for a listener that is already present.
        for (listenerRef in listeners) {
            val listener = listenerRef.get()
            listener?.onPlayerEvent(action, videoType, videoId)
        }
    }

    open fun isSameVideo(oldVideo: BEAN?, newVideo: BEAN?): Boolean {
        // Only ids are compared, so different objects with equal ids match. Two nulls match, but
        // null against a non-null video never does.
        return oldVideo == null && newVideo == null || oldVideo?.id == newVideo?.id
    }

    fun resetPlayerState() {
        playerState.videoId = 0
        playerState.videoPlayingPending = true
        playerState.playPending = true
    }

    private fun buildTrackingPath(): String {
        // With pageName home, id 42 and title Foo, this gives home/42 with auto-play and
        // home/42/Foo without. A null pageName, id or title is appended as the text null.
        return if (autoPlayEnabled) {
            StringBuilder().append(pageName).append('/').append(currentVideo?.id).toString()
        } else {
            StringBuilder().append(pageName).append('/').append(currentVideo?.id).append('/').append(currentVideo?.title).toString()
        }
    }
}
