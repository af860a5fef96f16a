/*
 * Decides whether notifications for one channel can show. App-wide notifications must be on, and
 * from Android O the channel must also exist with an importance other than IMPORTANCE_NONE. Before
 * O, the app-wide setting alone decides, and a missing NotificationManager is logged and counts as
 * disabled.
 */
package net.lantetix.phone.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat

object NotificationUtils {

    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        val managerCompat = NotificationManagerCompat.from(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        return NotificationUtils.isChannelEnabled(managerCompat, manager, channelId)
    }

    fun isChannelEnabled(managerCompat: NotificationManagerCompat, manager: NotificationManager?, channelId: String): Boolean {
        val areNotificationsEnabled = managerCompat.areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }

        // The return inside apply exits the whole method with the importance check, and an unknown
        // channel id returns false; run is reached only when manager is null.
        manager?.let { it.getNotificationChannel(channelId)?.apply {
            return@isChannelEnabled importance != NotificationManager.IMPORTANCE_NONE
        } ?: return false }
                ?: run {
                    Logger.logException(Exception("NotificationUtils: NotificationManager is null"))
                    return false
                }
        return true
    }
}
