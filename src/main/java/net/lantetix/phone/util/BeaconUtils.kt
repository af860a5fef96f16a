/*
 * Routes each beacon scan start or stop request to BeaconScanServiceAgent, tagged with its own
 * action string, and wraps binding to EtBeaconScanService so that errors are printed instead of
 * thrown. It also reads a campaign UI flag byte from intents and tests bit masks against it.
 */
package net.lantetix.phone.util

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import kotlin.experimental.and
import net.lantetix.phone.helper.BeaconScanServiceAgent
import net.lantetix.phone.mvp.service.EtBeaconScanService

/**
 * Beacon Scan util object.
 */
object BeaconUtils {

    /**
     * Computed once on first read: 5000 on Android O (API 26) and later, 0 on older releases.
     */
    val REMAIN_STOP_DELAY: Long by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            5_000L
        } else {
            0L
        }
    }

    /**
     * Returns 1 when the intent carries no such extra.
     */
    fun getCampaignUiFlag(intent: Intent): Byte = intent.getByteExtra(
        "net.lantetix.ETStarCN.DisplayCampaignUi",
        1
    )

    fun startByApp() {
        BeaconScanServiceAgent.start("start_by_app")
    }

    fun startByAlarm() {
        BeaconScanServiceAgent.start("start_by_alarm")
    }

    fun startByCampaign() {
        BeaconScanServiceAgent.start("start_by_campaign")
    }

    /**
     * A null id is passed through unchanged to the agent.
     */
    fun startByBeacon(beaconId: Long?) {
        BeaconScanServiceAgent.start("start_by_beacon", beaconId)
    }

    fun startByBoot() {
        BeaconScanServiceAgent.start("start_by_boot")
    }

    fun stopScan() {
        // Stopping also goes through the agent's start call; only the action string differs.
        BeaconScanServiceAgent.start("stop")
    }

    fun createServiceIntent(context: Context): Intent = Intent(context, EtBeaconScanService::class.java)

    fun bindScanService(context: Context, connection: ServiceConnection) {
        Logger.logDebug("EtBeaconUtils", "[bindService] $context")
        val intent = createServiceIntent(context)
        try {
            // BIND_AUTO_CREATE creates the service if it is not running; any exception is only
            // printed, so callers get no sign of failure.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unbindScanService(context: Context, connection: ServiceConnection) {
        Logger.logDebug("EtBeaconUtils", "[unbindService] $context")
        try {
            // An exception here, such as unbinding a connection that was never bound, is printed
            // and not rethrown.
            context.unbindService(connection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True when every bit of flag is also set in target: flag 0b010 with target 0b110 gives 0b010,
     * so true; a zero flag is always true.
     */
    fun isFlagSet(flag: Byte, target: Byte): Boolean = (target and flag) == flag
}
