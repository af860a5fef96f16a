/*
 * Reacts to an alarm broadcast by checking the current beacon campaign's time window. Outside the
 * window it stops beacon scanning. Inside it restarts scanning through BeaconUtils in the mode
 * named by the intent's "KEY_SCAN_ACTION" extra.
 */
package net.lantetix.phone.mvp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger

class BeaconAlarmReceiver : BroadcastReceiver() {

    // [BEGIN] functions related to android.content.BroadcastReceiver
    override fun onReceive(context: Context, intent: Intent) {
        val bean = ProviderRegistry.beacon.currentCampaign
        if (bean != null) {
            val now = DateTimeHelper.nowMillis()
            val start = bean.start
            val end = bean.end
            // The window is half-open, [start, end). With start 1000 and end 2000, a now of 1000
            // keeps scanning, while a now of 2000 or 999 stops it.
            if (start > now || end <= now) {
                BeaconUtils.stopScan()
                return
            }
            // Every alarm intent that reaches this point must carry this extra, because !! throws
            // when it is absent.
            val scanAction = intent.getStringExtra("KEY_SCAN_ACTION")!!
            startServiceByAction(context, scanAction)
        } else {
            // With no current campaign, only a warning is logged and the scan state is left as it
            // is.
            Logger.logWarn(TAG, "onReceive: bean is null!")
        }
    }
    // [END] functions related to android.content.BroadcastReceiver

    private fun startServiceByAction(context: Context, scanAction: String) {
        Logger.logInfo(TAG, "startServiceByAction: $scanAction")
        // Any action string other than these three is logged above and then ignored.
        when (scanAction) {
            "start_by_boot" -> {
                BeaconUtils.startByBoot()
            }
            "start_by_app" -> {
                BeaconUtils.startByApp()
            }
            "start_by_alarm" -> {
                BeaconUtils.startByAlarm()
            }
        }
    }

    companion object {
        private val TAG = BeaconAlarmReceiver::class.java.simpleName
    }
}
