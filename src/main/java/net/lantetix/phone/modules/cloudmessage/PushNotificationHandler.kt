/*
 * Turns a parsed NotificationBean into a posted system notification, first filtering by push type
 * and then suppressing repeats. handleNotification asks EtAppController.isPushSupported whether
 * the bean's type is allowed for the current app data. Unsupported types are logged with the
 * device identifier and dropped. generateNotification compares a key built from the bean against
 * the one key kept in the app preference and returns on a match. Otherwise it stores the key,
 * sends a push-received analytics event and builds and sends the notification.
 */
package net.lantetix.phone.modules.cloudmessage

import android.content.Context
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.helper.NotificationHelper
import net.lantetix.phone.mvp.data.bean.NotificationBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.Logger

/**
 * Handle and send the notification object.
 */
object PushNotificationHandler {

    fun handleNotification(content: Context, tag: String, bean: NotificationBean, remoteMessageId: String? = null) {
        if (EtAppController.isPushSupported(bean.type, ProviderRegistry.appData)) {
            generateNotification(content, tag, bean, remoteMessageId)
        } else {
            // Here the key is built only for the log text. With a null remoteMessageId, %s prints
            // "null".
            val notificationKey = buildNotificationKey(content, bean)
            val errorMessage = String.format(
                "From %s, user %s, filter out unknown push type: %s"
                , remoteMessageId
                , CommonUtils.getDeviceIdentifier(content)
                , notificationKey
            )
            Logger.logException(Exception(errorMessage))
            Logger.logWarn(tag, "[onMessageReceived] filter out unknown push type: $notificationKey")
            return
        }
    }

    private fun generateNotification(context: Context, tag: String, bean: NotificationBean, remoteMessageId: String?) {
        // 組合 notification key for dedupe
        val notificationKey = buildNotificationKey(context, bean)
        val pushSettings = ProviderRegistry.preference.getAppPreference()
        // 保護機制, 兩個notification不會一樣
        if (pushSettings.getPreviousNotificationData() == notificationKey) {
            val errorMessage = String.format(
                "From %s, user %s, skip same notification: %s"
                , remoteMessageId
                , CommonUtils.getDeviceIdentifier(context)
                , notificationKey
            )
            Logger.logException(Exception(errorMessage))
            Logger.logWarn(tag, "[generateNotification] skip same notification: $notificationKey")
            return
        } else {
            // The key is stored before the notification is built and sent, so an identical message
            // that arrives next is skipped even if that send fails.
            pushSettings.setPreviousNotificationData(notificationKey)
        }

        // 收到 push 時送 analytics event 給 ga
        NotificationHelper.sendAnalyticsEvent(
            context.getString(R.string.ga_label_push_received),
            notificationKey
        )

        // The dedupe key, not bean.message, goes to setMessage. The bean's toString becomes the
        // tag, and group 1 matches the 1 passed to channelIdFor in the key.
        NotificationHelper.Builder(bean.title, bean.message)
            .setExtras(bean.extras)
            .setMessage(notificationKey)
            .setDefaults(bean.defaultOptions)
            .setTag(bean.toString())
            .setGroup(1)
            .build()
            .send(context)
    }

    /**
     * The fields are joined in a fixed order: type, channel id, id, message, url. Changing the
     * fields or their order changes every key, so the first message after such a change never
     * matches the stored key.
     */
    private fun buildNotificationKey(context: Context, notification: NotificationBean): String =
        NotificationHelper.joinPath(
            notification.type,
            NotificationHelper.channelIdFor(context, 1),
            notification.id,
            notification.message,
            notification.url
        )
}
