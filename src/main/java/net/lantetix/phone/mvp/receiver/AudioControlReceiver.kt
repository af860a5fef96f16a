/*
 * Turns media-button broadcasts into playback commands for AudioService. When the broadcast
 * carries a KeyEvent, its key code is mapped to one of four IntentFactory actions and forwarded
 * through AudioService.sendIntent. Nothing else is sent.
 */
package net.lantetix.phone.mvp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import net.lantetix.phone.mvp.service.AudioService
import net.lantetix.phone.util.IntentFactory

/**
 * A [BroadcastReceiver] class to process music controller events via broadcast/media-button.
 */
class AudioControlReceiver : BroadcastReceiver() {
    // [BEGIN] functions related to android.content.BroadcastReceiver
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or context, or any action other than ACTION_MEDIA_BUTTON, is ignored.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action && context != null) {
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            // A missing KeyEvent makes the subject null. Any other key code, such as
            // KEYCODE_MEDIA_PLAY_PAUSE, matches no branch and sends nothing.
            when (keyEvent?.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    AudioService.sendIntent(context, IntentFactory.ACTION_PLAY)
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    AudioService.sendIntent(context, IntentFactory.ACTION_PAUSE)
                }
                // The skip keys map to seek actions, not to track changes.
                KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                    AudioService.sendIntent(context, IntentFactory.ACTION_SEEK_FORWARD)
                }
                KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                    AudioService.sendIntent(context, IntentFactory.ACTION_SEEK_BACKWARD)
                }
            }
        }
    }
    // [END] functions related to android.content.BroadcastReceiver
}
