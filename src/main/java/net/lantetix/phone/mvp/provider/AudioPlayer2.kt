/*
 * Connects an Activity to the AudioService media session through a MediaBrowserCompat and drives
 * playback in two ways: prepare, mute and release go to the service as intents, while play, pause,
 * stop and seek go through the session's transport controls. Transport controls exist only after a
 * successful connection. The controller callback caches the duration from metadata and the latest
 * playback state for the bean being played, and the position getters read that cache. Session
 * events from the service are turned into AudioPlayerListener calls. disconnect() drops the
 * listener, so setListener must be called again after reconnecting.
 */
package net.lantetix.phone.mvp.provider

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsContentBean
import net.lantetix.phone.mvp.service.AudioService
import net.lantetix.phone.util.IntentFactory.ACTION_PREPARE
import net.lantetix.phone.util.IntentFactory.ACTION_RELEASE
import net.lantetix.phone.util.IntentFactory.ACTION_SET_MUTE
import net.lantetix.phone.util.Logger

class AudioPlayer2(val activity: Activity) :
    AudioPlayer3 {

    private var listener: AudioPlayer3.AudioPlayerListener? = null
    private var mediaController: MediaControllerCompat? = null
    private var transportControls: MediaControllerCompat.TransportControls? = null
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadata?.let {
                // The duration keeps its last value until new metadata arrives; it is 0 before any
                // metadata is received.
                mediaDuration = it.getLong("android.media.metadata.DURATION")
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val audioBean = currentBean
            val object_: BlockRunner = when (audioBean) {
                null -> DirectBlockRunner()
                else -> {
                    val audioSource = state?.extras?.getParcelable<AudioBean>("net.lantetix.ETStarCN.key_audio_source")
                    // A state is stored only when its audio-source extra equals the bean passed to
                    // the last play(bean, ...), so states reported for another item are ignored.
                    // While no bean has been played, no state is stored at all.
                    if (audioBean == audioSource) {
                        playbackState = state
                    }
                    NoopBlockRunner()
                }
            }
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            Logger.logDebug(TAG, "[onSessionEvent]: $event")
            // Every session event is forwarded, including ones that dispatchSessionEvent ignores.
            dispatchSessionEvent(event, extras)
        }
    }
    private var playbackState: PlaybackStateCompat? = null
    private val browserCallback = object : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            Logger.logDebug(TAG, "[onConnected]: ")
            try {
                // The session token is only available once the browser reports it is connected,
                // which is why the controller is built here and not in the constructor.
                mediaController = MediaControllerCompat(activity, this@AudioPlayer2.mediaBrowser.sessionToken)
                // Registering on the activity lets disconnect() find this controller through
                // getMediaController(activity) to unregister the callback.
                MediaControllerCompat.setMediaController(activity, mediaController)
                mediaController?.registerCallback(controllerCallback)
                // play, pause, stop and seekTo do nothing until this is set by a successful
                // connection.
                transportControls = MediaControllerCompat.getMediaController(activity).transportControls
            } catch (e: RemoteException) {
                Logger.logError(TAG, e.message)
                listener?.onConnectionFailed()
                // Returning here means a listener sees either onConnectionFailed or onConnected
                // for this connection, never both.
                return
            }

            listener?.onConnected()
        }

        override fun onConnectionFailed() {
            Logger.logDebug(TAG, "[onConnectionFailed]: ")
            listener?.onConnectionFailed()
        }
    }
    /**
     * Built once per instance with browserCallback, so every connect() on this player reuses the
     * same browser and callbacks.
     */
    private var mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
        activity, ComponentName(activity,
            AudioService::class.java), browserCallback, null)
    private var mediaDuration = 0L
    private var playWhenReady = false
    private var currentBean: AudioBean? = null
    private var isConnecting = false

    override fun connect() {
        // Repeated calls are ignored until disconnect() clears the flag, including after a failed
        // connection.
        if (!isConnecting) {
            isConnecting = true
            mediaBrowser.connect()
        }
    }

    override fun disconnect() {
        // Clearing isConnecting lets the next connect() connect again; the listener is dropped so no
        // callbacks reach it after this.
        isConnecting = false
        mediaBrowser.disconnect()
        MediaControllerCompat.getMediaController(activity)?.unregisterCallback(controllerCallback)
        setListener(null)
    }

    override fun setMuted(isMuted: Boolean) {
        val intent = AudioService.createIntent(activity, ACTION_SET_MUTE).apply {
            putExtra("net.lantetix.ETStarCN.key_audio_mute", isMuted)
        }
        startAudioService(intent)
    }

    override fun play(audioBean: AudioBean, hasPrev: Boolean, hasNext: Boolean, startAt: Long) {
        // Setting currentBean before the service is started lets onPlaybackStateChanged accept the
        // first states reported for this item.
        currentBean = audioBean
        val intent = AudioService.createIntent(activity, ACTION_PREPARE).apply {
            putExtra("net.lantetix.ETStarCN.key_audio_source", audioBean as Parcelable)
            putExtra("net.lantetix.ETStarCN.key_audio_has_prev", hasPrev)
            putExtra("net.lantetix.ETStarCN.key_audio_has_next", hasNext)
            // startAt is the position the service is asked to seek to once the item is prepared.
            putExtra("net.lantetix.ETStarCN.key_audio_seek", startAt)
        }
        startAudioService(intent)
    }

    override fun play() {
        transportControls?.play()
    }

    override fun pause() {
        transportControls?.pause()
    }

    override fun stop() {
        transportControls?.stop()
    }

    override fun seekTo(position: Long) {
        transportControls?.seekTo(position)
    }

    override fun reset() {
        AudioService.sendIntent(activity, ACTION_RELEASE)
    }

    /**
     * Reflects the play-when-ready flag from the last player-state session event, not the stored
     * PlaybackStateCompat.
     */
    override val isPlaying: Boolean
        get() = playWhenReady

    override val duration: Long
        get() = mediaDuration

    override val bufferedPosition: Long
        get() = playbackState?.bufferedPosition ?: 0L

    override val position: Long
        get() {
            var position = 0L
            playbackState?.let {
                position = it.position
                // Add an estimation of how far playback has advanced since the state was last updated
                if (it.state == PlaybackStateCompat.STATE_PLAYING) {
                    // Extrapolates from the last reported state. Example: position 10000, last update 50000,
                    // now 52000, speed 1.0 gives 10000 + 2000 = 12000.
                    val timeDiff = (SystemClock.elapsedRealtime() - it.lastPositionUpdateTime).toInt()
                    position += (timeDiff * it.playbackSpeed).toLong()
                }
            }

            // Outside the playing state, this returns the last reported position as is; with no
            // stored state it returns 0.
            return position
        }

    override fun setListener(listener: AudioPlayer3.AudioPlayerListener?) {
        this.listener = listener
    }

    private fun startAudioService(intent: Intent) {
        try {
            // startService can throw, for example when the app may not start services from the
            // background; the listener is told via onPlayerError(7).
            activity.startService(intent)
        } catch (exception: Exception) {
            Logger.logException(exception)
            Logger.logError(TAG, "[startService]: " + exception.message)
            listener?.onPlayerError(7)
        }
    }

    private fun dispatchSessionEvent(event: String?, extras: Bundle?) {
        // With no listener or a null event, nothing happens, and playWhenReady is not updated
        // either.
        listener?.let { currentListener ->
            event?.let {
                when (event) {
                    AudioService.playerStateChangedEvent -> {
                        val playWhenReady = extras?.getBoolean("net.lantetix.ETStarCN.key_audio_play_when_ready") == true
                        // If extras is null, play-when-ready becomes false and the state defaults
                        // to 1. If extras exist but lack a key, Bundle returns false or 0 instead.
                        val playbackState = extras?.getInt("net.lantetix.ETStarCN.key_audio_playback_state") ?: 1
                        this.playWhenReady = playWhenReady
                        currentListener.onPlayerStateChanged(playWhenReady, playbackState)
                    }
                    AudioService.positionDiscontinuityEvent -> currentListener.onPositionDiscontinuity()
                    // Without extras the listener receives error number 0.
                    AudioService.playerErrorEvent -> currentListener.onPlayerError(extras?.getInt("net.lantetix.ETStarCN.key_audio_error_num") ?: 0)
                    AudioService.skipForwardEvent -> currentListener.onSkipForward()
                    AudioService.skipBackwardEvent -> currentListener.onSkipBackward()
                    AudioService.replayEvent -> currentListener.onReplay()
                    AudioService.newsContentLoadedEvent -> {
                        // The kind defaults to 0 when extras or the key are absent, and it is
                        // passed together with the serialized news item.
                        val kind: Short = extras?.getShort("kind") ?: 0
                        val newsItem = extras?.getSerializable("key_news_item")
                        currentListener.onPageChanged(kind, newsItem as NewsContentBean)
                    }
                    AudioService.notificationControllerEvent -> {
                        // The listener is called only when the action string is present.
                        extras?.getString(AudioService.controllerActionKey)?.let { action ->
                            currentListener.onControllerAction(action)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        private val TAG = AudioPlayer2::class.java.simpleName
    }
}
