/*
 * Copies the state of an Android notification channel into the app preferences and also returns it
 * as a NotificationChannelBean. Both public paths look the channel up through findChannel and
 * derive three flags from it. Sound is on when importance is at least IMPORTANCE_DEFAULT, and
 * vibration and lights come from the channel itself. Each flag is false when the channel is
 * missing. Channel lookups only run on API 26 and above.
 */
package net.lantetix.phone.mvp.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import net.lantetix.phone.mvp.data.bean.NotificationChannelBean
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.NotificationUtils

/**
 * Manages notification channel settings:
 *
 * - read channel params and write them into the app preference.
 */
class ChannelSettingsManager(logTag: String, private val notificationManager: NotificationManager, private val compatManager: NotificationManagerCompat, private val preference: IEtPreference) : BaseModel(logTag), FileCache {


    override fun deleteFile(channelId: String) {
        // This only ever turns the push UI flag off; an enabled channel leaves the stored value as
        // it is.
        if (!NotificationUtils.isChannelEnabled(compatManager, notificationManager, channelId)) {
            preference.getAppPreference().setPushUiNotification(false)
        }

        // Below API 26 the sound, vibration and light preferences are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = findChannel(channelId)

            preference.getAppPreference().setPushSound(isImportant(channel))
            preference.getAppPreference().setPushVibration(vibrates(channel))
            preference.getAppPreference().setPushLight(hasLights(channel))
        }
    }

    override fun loadBean(channelId: String): NotificationChannelBean? {
        val channelBean: NotificationChannelBean?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = findChannel(channelId)
            channelBean = NotificationChannelBean(isImportant(channel), vibrates(channel), hasLights(channel))
        } else {
            // On older platforms callers get null, not an all-false bean.
            channelBean = null
        }
        return channelBean
    }

    private fun isImportant(channel: NotificationChannel?): Boolean {
        return channel != null && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
    }

    private fun vibrates(channel: NotificationChannel?): Boolean {
        return channel?.shouldVibrate() ?: false
    }

    private fun hasLights(channel: NotificationChannel?): Boolean {
        return channel?.shouldShowLights() ?: false
    }

    /**
     * Any exception from the lookup is logged and treated as a missing channel, so every derived
     * flag reads false.
     */
    private fun findChannel(channelId: String): NotificationChannel? {
        var channel: NotificationChannel? = null
        try {
            channel = notificationManager.getNotificationChannel(channelId)
        } catch (e: Exception) {
            Logger.logException(e)
        }

        return channel
    }
}
