/*
 * Schedules and cancels two kinds of alarm through the system AlarmManager. One is a one-shot
 * wake-up alarm per video id, delivered to AlarmReceiver; the other is a repeating beacon-scan
 * alarm for the current campaign, delivered to BeaconAlarmReceiver. Each cancel rebuilds a
 * PendingIntent with the same receiver and request code used when scheduling, which is how the
 * system finds the alarm to remove. The scan alarm's campaign id is kept in the beacon preference
 * between calls, with 0 meaning none is reserved, so cancelling works without knowing the current
 * campaign.
 */
package net.lantetix.phone.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.receiver.AlarmReceiver
import net.lantetix.phone.mvp.receiver.BeaconAlarmReceiver
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger
import java.util.Calendar

object AlarmManagerHelper {

    fun scheduleAlarm(context: Context, remindTime: Long, videoId: Long) {
        val mgr = getAlarmManager(context)
        if (null != mgr) {
            val c = Calendar.getInstance()
            c.timeInMillis = remindTime
            // Fires five minutes before the reminder: a remindTime of 10:00 gives an alarm at
            // 9:55.
            c.add(Calendar.MINUTE, -5)
            mgr.set(AlarmManager.RTC_WAKEUP, c.timeInMillis, createVideoAlarmIntent(context, videoId))
        }
    }

    fun cancelAlarm(context: Context, videoId: Long) {
        val mgr = getAlarmManager(context)
        if (null != mgr) {
            mgr.cancel(createVideoAlarmIntent(context, videoId))
        }
    }

    private fun createVideoAlarmIntent(context: Context, videoId: Long): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("KEY_ALARM_VIDEO_ID", videoId)
        // The request code comes from videoId.toInt() and is what tells one video's alarm from
        // another's. With FLAG_UPDATE_CURRENT, scheduling the same id again refreshes the extra on
        // the existing PendingIntent.
        return PendingIntent.getBroadcast(
            context.applicationContext,
            videoId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }


    fun setBeaconScanAlarm(context: Context, scanServiceAction: String) {
        // 如果已經有舊的排程，先Cancel
        cancelBeaconScanAlarm(context)

        // 如果現在沒有活動
        val currentCampaign = ProviderRegistry.beacon.currentCampaign
        if (currentCampaign == null) {
            Logger.logWarn(TAG, "setAlarmForBeaconScanning: EtProvider.beacon().getRecord() is null!")
            BeaconUtils.stopScan()
            return
        }


        val mgr = getAlarmManager(context)
        if (null != mgr) {
            val campaignId = currentCampaign.campaignId
            val startTime = currentCampaign.start

            Logger.logInfo(TAG, "setAlarmForBeaconScanning: campaignId = $campaignId, startTime = $startTime")
            // The id is saved before the alarm is set so that cancelBeaconScanAlarm can later
            // rebuild the matching PendingIntent.
            ProviderRegistry.preference.getBeaconPreference().setReservedCampaignId(campaignId)
            // Repeats every 600000 ms, which is every ten minutes, starting at the campaign start
            // time.
            mgr.setRepeating(
                AlarmManager.RTC_WAKEUP,
                startTime,
                600000L,
                createScanPendingIntent(context, campaignId, scanServiceAction)
            )
        }
    }

    fun cancelBeaconScanAlarm(context: Context) {
        val campaignId = ProviderRegistry.preference.getBeaconPreference().getReservedCampaignId()
        if (campaignId != 0L) {
            cancelScanAlarm(context, campaignId)
            ProviderRegistry.preference.getBeaconPreference().setReservedCampaignId(0L)
        }
    }

    private fun cancelScanAlarm(context: Context, campaignId: Long) {
        Logger.logInfo(TAG, "cancelAlarmForBeaconScanning: $campaignId")
        val mgr = getAlarmManager(context)
        if (null != mgr) {
            // The action extra defaults to empty here, but extras are not part of PendingIntent
            // matching, so this still cancels the alarm that was set with the real action.
            mgr.cancel(createScanPendingIntent(context, campaignId))
        }
    }

    private fun createScanPendingIntent(context: Context, campaignId: Long, scanServiceAction: String = ""): PendingIntent {
        val intent = Intent(context, BeaconAlarmReceiver::class.java)
        intent.putExtra("KEY_SCAN_ACTION", scanServiceAction)
        return PendingIntent.getBroadcast(
            context.applicationContext,
            campaignId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

    }

    private fun getAlarmManager(context: Context): AlarmManager? {
        return context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    }

    private const val TAG = "AlarmManagerHelper"
}
