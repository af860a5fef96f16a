/*
 * Holds the sound, vibration and light switches for a notification channel.
 */
package net.lantetix.phone.mvp.data.bean

data class NotificationChannelBean(
    val isSoundEnable: Boolean, val isVibrateEnable: Boolean, val isShowLights: Boolean
)
