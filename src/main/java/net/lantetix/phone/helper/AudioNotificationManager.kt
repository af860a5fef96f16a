/*
 * Callers set the current audio and which seek and replay buttons apply, then call
 * startNotification with the media session whenever that state or playback changes. Each call
 * rebuilds the notification under one fixed id, so it replaces the one already shown. While
 * playing, the service stays in the foreground; in any other state the notification stays posted
 * but the service leaves the foreground. stopNotification removes it only after a start.
 */
package net.lantetix.phone.helper

import android.app.PendingIntent
import android.app.Service
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.service.AudioService
import net.lantetix.phone.util.IntentFactory

/**
 * Media-style notification for AudioService. Each button sends its IntentFactory action back to
 * the service; the play/pause button follows the session's playback state. While the notification
 * shows, the service runs in the foreground.
 */
class AudioNotificationManager(private val service: Service) {

    /**
     * One id for startForeground, notify and cancel, so all three act on the same notification.
     */
    private val notificationId = 412
    private var currentAudio: AudioBean? = null
    private var seekForwardEnabled = false
    private var seekBackwardEnabled = false
    private var replayEnabled = false
    /**
     * Set by startNotification, so stopNotification does nothing before the first post.
     */
    private var started = false

    fun setCurrentAudio(audio: AudioBean?) {
        currentAudio = audio
    }

    fun setSeekForwardEnabled(enabled: Boolean) {
        seekForwardEnabled = enabled
    }

    fun setSeekBackwardEnabled(enabled: Boolean) {
        seekBackwardEnabled = enabled
    }

    fun setReplayEnabled(enabled: Boolean) {
        replayEnabled = enabled
    }

    /**
     * Builds the notification for the current audio and shows it, or updates the one showing.
     * Nothing is shown while no audio is set.
     */
    fun startNotification(session: MediaSessionCompat) {
        val audio = currentAudio ?: return
        // A session with no playback state counts as not playing.
        val isPlaying = session.controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING

        val builder = NotificationCompat.Builder(service, NotificationHelper.channelIdFor(service, 1))
            .setSmallIcon(service.applicationInfo.icon)
            .setContentTitle(audio.title)
            .setContentIntent(session.controller.sessionActivity)
            .setDeleteIntent(actionIntent(IntentFactory.ACTION_RELEASE))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)

        // Indices of the buttons shown when collapsed. Each add records the current size, which
        // equals the index of the action just added. With both seeks enabled this gives [0, 1, 2];
        // with neither it gives [0].
        val compactActions = ArrayList<Int>()
        if (seekBackwardEnabled) {
            builder.addAction(android.R.drawable.ic_media_previous, "previous", actionIntent(IntentFactory.ACTION_SEEK_BACKWARD))
            compactActions.add(compactActions.size)
        }
        when {
            // When enabled, replay takes the middle slot ahead of pause or play.
            replayEnabled -> builder.addAction(android.R.drawable.ic_media_rew, "replay", actionIntent(IntentFactory.ACTION_REPLAY))
            isPlaying -> builder.addAction(android.R.drawable.ic_media_pause, "pause", actionIntent(IntentFactory.ACTION_PAUSE))
            else -> builder.addAction(android.R.drawable.ic_media_play, "play", actionIntent(IntentFactory.ACTION_PLAY))
        }
        // The middle button is always added, so its index is always in the compact list.
        compactActions.add(compactActions.size)
        if (seekForwardEnabled) {
            builder.addAction(android.R.drawable.ic_media_next, "next", actionIntent(IntentFactory.ACTION_SEEK_FORWARD))
            compactActions.add(compactActions.size)
        }

        builder.setStyle(android.support.v4.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(session.sessionToken)
            .setShowActionsInCompactView(*compactActions.toIntArray()))

        val notification = builder.build()
        if (isPlaying) {
            // Uses the same id as any earlier notification, so a repeat call while playing updates
            // it in place.
            service.startForeground(notificationId, notification)
        } else {
            // A paused or ended clip keeps its notification but lets the service be stopped.
            service.stopForeground(false)
            NotificationManagerCompat.from(service).notify(notificationId, notification)
        }
        started = true
    }

    fun stopNotification() {
        if (started) {
            service.stopForeground(true)
            NotificationManagerCompat.from(service).cancel(notificationId)
            started = false
        }
    }

    private fun actionIntent(action: String): PendingIntent {
        // The action's hash code is the request code, which gives each action its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the intent of an existing one.
        return PendingIntent.getService(service, action.hashCode(), AudioService.createIntent(service, action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
