/*
 * Runs as a foreground service that scans for BLE beacons of the current campaign. It matches each
 * result to a campaign beacon, posts a notification per matched beacon, and hands matched beacon
 * ids and proximities to bound clients through ScanBinder. onCreate posts the foreground
 * notification and attaches the scan listener. Each onStartCommand revalidates the campaign in
 * checkStartData, then either restarts the scan with the campaign UUID or schedules a stop. Stops
 * are delayed so the service lives at least REMAIN_STOP_DELAY after creation. onDestroy detaches
 * the listener, stops and releases the scanner, and cancels beacon notifications.
 */
package net.lantetix.phone.mvp.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.widget.Toast
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.NotificationHelper
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.DelayedServiceStopper
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.service.worker.BeaconBleScanner
import net.lantetix.phone.mvp.service.worker.BeaconScanner
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger

/**
 * A [Service] class of beacon controller.
 */
class EtBeaconScanService : Service() {

    /**
     * Set to hashCode() in onCreate and used only to tag log lines and the binder.
     */
    private var instanceId = 0
    /**
     * Raised in onBind and onRebind and lowered in onUnbind. It is only logged.
     */
    private var bindCount = 0
    /**
     * Holds the repository version last seen. checkStartData compares it to detect a campaign
     * change, and 0 is treated as an inactive campaign.
     */
    private var campaignId = 0L
    /**
     * Set in onCreate. It is the base from which stopSelfWithDelay measures the minimum lifetime.
     */
    private var startTime = 0L
    /**
     * Created in onCreate before the scan listener is attached, since every listener callback
     * dispatches through it.
     */
    private lateinit var binder: ScanBinder
    private val campaignRepository = ProviderRegistry.beacon
    /**
     * Refreshed from the current campaign in checkStartData. It is blank when there is no
     * campaign.
     */
    private var beaconUuid = ""
    private var stopScheduler = DelayedServiceStopper(this)
    private val scanner: BeaconScanner = BeaconBleScanner()
    private val scanCallback = object : BeaconScanner.ScanListener {
        override fun onScanResults(resultList: List<BluetoothScanResultBean>) {
            // If the campaign vanished mid-scan, the scanner is stopped and a delayed stop is
            // scheduled. Clients get no dispatch for this batch.
            if(!campaignRepository.hasCampaign){
                Logger.logWarn(TAG, "[onUpdate] Stop service and bluetooth scanning because no beacon campaign is available")
                scanner.stopScan()
                stopSelfWithDelay()
                return
            }
            // The two lists run in parallel: proximities[i] belongs to beaconIds[i].
            val beaconIds = mutableListOf<Long>()
            val proximities = mutableListOf<String>()

            if (resultList.isNotEmpty()) {
                for (result in resultList) {
                    // A beacon counts only if it matches by uuid, major and minor and getCampaign
                    // still returns an active record for its beaconId. Otherwise it is dropped.
                    var bean = campaignRepository.findCampaign(result.uuid, result.major, result.minor)
                    // No need to show inactivated campaign's event.
                    if (bean != null && campaignRepository.getCampaign(bean.beaconId) == null) {
                        bean = null
                    }

                    if (bean != null) {
                        // The notification is shown before saving; showBeaconNotification reads
                        // the repository's current campaign.
                        showBeaconNotification(bean)
                        campaignRepository.saveCampaign(bean)

                        beaconIds.add(bean.beaconId)
                        proximities.add(result.proximity)
                    } else {
                        Logger.logWarn(TAG, "$instanceId [onUpdate] skip - beacon not found with uuid ${result.uuid} or major ${result.major} or minor ${result.minor} ")
                    }
                }
            }

            // Dispatch happens even when nothing matched, so clients also receive empty updates.
            binder.dispatchResults(beaconIds, proximities)
        }

        override fun onScanStopped() {
            // Empty lists tell clients that no beacon is in range any more.
            binder.dispatchResults(emptyList(), emptyList())
        }

        override fun onScanError() {
            binder.dispatchResults(emptyList(), emptyList())
            stopSelfWithDelay()
        }
    }

    // [BEGIN] functions related to android.app.Service
    override fun onCreate() {
        super.onCreate()

        instanceId = hashCode()
        binder = ScanBinder(instanceId)
        // This snapshot lets the first checkStartData call tell whether the campaign changed since
        // creation.
        campaignId = campaignRepository.version
        Logger.logDebug(TAG, "$instanceId [onCreate] campaign $campaignId")

        // startForeground is called here, right at creation.
        updateForegroundNotification()

        startTime = DateTimeHelper.nowMillis()

        scanner.setListener(scanCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // checkStartData must run before setUuid, because it refreshes beaconUuid and campaignId.
        if (checkStartData(intent) && campaignRepository.hasCampaign) {
            Logger.logDebug(TAG, "$instanceId [onStartCommand] campaign $campaignId keep scanning, $intent")
            scanner.setUuid(beaconUuid)
            // A cancelled stopper can schedule no more, so a fresh one takes its place.
            stopScheduler.cancel()
            stopScheduler = DelayedServiceStopper(this)
            scanner.startScan()
        } else {
            Logger.logDebug(TAG, "$instanceId [onStartCommand] campaign $campaignId stop scanning, $intent")
            stopSelfWithDelay()
        }

        // With START_STICKY the system may restart the service with a null intent. A null action
        // matches no branch in checkStartData, so scanning resumes if a campaign exists.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        bindCount++
        Logger.logDebug(TAG, "$instanceId [onBind] count: $bindCount $intent")
        // Every client receives the same binder, so callbacks from all clients share one list.
        return binder
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)

        bindCount++
        Logger.logDebug(TAG, "$instanceId [onRebind] count: $bindCount $intent")

    }

    override fun onUnbind(intent: Intent?): Boolean {
        bindCount--
        Logger.logDebug(TAG, "$instanceId [onUnbind] count: $bindCount $intent")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Passing true also removes the foreground notification.
        stopForeground(true)

        // The listener is detached first, so scanner events during teardown no longer reach the
        // binder or schedule stops.
        scanner.setListener(null)
        scanner.stopScan()
        scanner.release()
        cancelBeaconNotifications()
        stopScheduler.cancel()

        Logger.logDebug(TAG, "$instanceId [onDestroy]")
    }
    // [END] functions related to android.app.Service

    private fun stopSelfWithDelay() {
        // This is the time left until REMAIN_STOP_DELAY has passed since onCreate. Once none is
        // left the service stops at once; otherwise the remaining time is handed to the
        // scheduler.
        val remainTime = BeaconUtils.REMAIN_STOP_DELAY - (DateTimeHelper.nowMillis() - startTime)
        if (remainTime <= 0) {
            Logger.logDebug(TAG, "[stopSelfWithDelay]: Time's up, stop service immediately.")
            stopSelf()
        } else {
            Logger.logDebug(TAG, "[stopSelfWithDelay]: $remainTime to stop service.")
            // For example, with 15000 ms elapsed since onCreate, the scheduler gets
            // REMAIN_STOP_DELAY minus 15000 ms.
            stopScheduler.scheduleStop(remainTime)
        }
    }

    /**
     * With a campaign, the notification is titled by campaign name and cannot be cleared. If some
     * event is both isCampaign and isOvertime and a beacon belongs to it, tapping opens that
     * beacon's deep link. Without a campaign, a generic app-name notice with no link is used. Both
     * share id FOREGROUND_NT_ID.
     */
    private fun updateForegroundNotification() {
        val campaign = campaignRepository.currentCampaign
        var beaconGuid: Uri? = null
        val notification = if (campaign != null) {
            val campaignName = campaign.name
            val eventName = campaign.eventList.firstOrNull { it.isCampaign && it.isOvertime }
            if (eventName != null) {
                val beacon = campaign.beaconList.firstOrNull { eventName.eventId == it.eventId }
                beaconGuid = if (beacon != null) {
                    buildDeepLink(beacon.beaconId)
                } else {
                    null
                }
            }
            NotificationHelper.Builder(campaignName,
                    applicationContext.resources.getString(R.string.event_beacon_started))
                    .setGroup(3)
                    .setTag(campaignRepository.toString())
                    .setRequestId(FOREGROUND_NT_ID)
                    .setUri(beaconGuid)
                    .build()
                    .buildNotification(this).apply {
                        flags = flags or Notification.FLAG_NO_CLEAR
                    }
        } else {
            NotificationHelper.Builder(applicationContext.getString(R.string.app_name),
                    applicationContext.getString(R.string.upcoming_to_end))
                    .setGroup(3)
                    .setTag(campaignRepository.toString())
                    .setRequestId(FOREGROUND_NT_ID)
                    .build()
                    .buildNotification(this)
        }
        Logger.logDebug(TAG, "$instanceId [setForeground] $campaignId")
        startForeground(FOREGROUND_NT_ID, notification)
    }

    private fun checkStartData(intent: Intent?): Boolean {
        // A changed version stops the running scan, so the following startScan uses the new
        // campaign's UUID.
        val preCampaignId = campaignId
        campaignId = campaignRepository.version
        if (preCampaignId != campaignId) {
            scanner.stopScan()
        }

        val bean = campaignRepository.currentCampaign
        beaconUuid = bean?.uuid ?: ""

        // START_BY_BEACON fails only for an inactive campaign; a notifyEventError result is merely
        // logged. START_BY_CAMPAIGN also needs a non-blank UUID and today within [start, end). Any
        // other or null action passes.
        when (intent?.action) {
            START_BY_BEACON -> {
                if (isCampaignInactive()) {
                    Logger.logWarn(TAG, "$instanceId [checkData] Beacon - stop by illegal campaign")
                    return false
                }
                // Check whether the event is started just in case.
                if (notifyEventError(intent)) {
                    Logger.logWarn(TAG, "$instanceId [checkData] Beacon - failed by require event not start")
                }
            }
            START_BY_CAMPAIGN -> {
                if (isCampaignInactive()) {
                    Logger.logWarn(TAG, "$instanceId [checkData] Campaign - stop by illegal campaign")
                    return false
                }
                if (isUuidMissing()) {
                    Logger.logWarn(TAG, "$instanceId [checkData] Campaign - stop by illegal uuid")
                    return false
                }
                Logger.logDebug(TAG, "$instanceId [checkData] Campaign - start campaign: ${bean?.name}")

                // The toast is shown before the time check, so it appears even when the window
                // then fails. A null bean falls through to the failure below.
                bean?.let {
                    Toast.makeText(this, getString(R.string.event_beacon_start, it.name), Toast.LENGTH_LONG).show()
                    val today = DateTimeHelper.todayMillis()
                    // For example, start equal to today passes, while end equal to today fails.
                    return (it.start <= today && today < it.end).apply {
                        if (!this) {
                            Logger.logWarn(TAG, "$instanceId [checkData] Campaign - stop by time was not start or over")
                        }
                    }
                }
                Logger.logWarn(TAG, "$instanceId [checkData] Campaign - stop by no campaign record")
                return false
            }
        }

        return true
    }

    private fun isCampaignInactive(): Boolean {
        // A version of 0 means no active campaign, and the user is told so by toast.
        if (campaignId == 0L) {
            Toast.makeText(this, getString(R.string.event_beacon_campaign_inactivated), Toast.LENGTH_LONG).show()
            return true
        }

        return false
    }

    private fun isUuidMissing(): Boolean {
        if (beaconUuid.isBlank()) {
            Toast.makeText(this, getString(R.string.event_beacon_no_match_campaign), Toast.LENGTH_LONG).show()
            return true
        }

        return false
    }

    /**
     * Returns true when the beacon named in the intent cannot be used.
     */
    private fun notifyEventError(intent: Intent?): Boolean {
        // Bundle.getLong gives 0 for a missing key, so this branch is reached only when the intent
        // or its extras are null.
        val beaconId = intent?.extras?.getLong(KEY_BEACON_ID) ?: run {
            Logger.logWarn(TAG, "[notifyEventError] no beacon id")
            return true
        }
        // The beacon id must belong to the current campaign's beacon list.
        val beacon = campaignRepository.currentCampaign?.beaconList?.firstOrNull { it.beaconId == beaconId }
        if (beacon == null) {
            Logger.logWarn(TAG, "[notifyEventError] illegal beacon id $beaconId")
            return true
        }
        // A beacon in the list without an active record gets a guiding toast.
        if (campaignRepository.getCampaign(beaconId) == null) {
            Toast.makeText(this, getString(R.string.event_beacon_campaign_inactivated_guide), Toast.LENGTH_LONG).show()
            return true
        }

        return false
    }

    /**
     * Show beacon notification when the [BeaconCampaignBean] is available.
     */
    private fun showBeaconNotification(item: BeaconCampaignBean.BeaconItem) {
        val campaignBean = campaignRepository.currentCampaign
        if (campaignBean != null) {
            val eventBean = campaignBean.eventList.firstOrNull { item.eventId == it.eventId }

            if (eventBean != null) {
                // This beacon's notification is skipped if its event is overtime and already lists
                // the beacon.
                if (eventBean.isOvertime && eventBean.beaconIds.contains(item.beaconId)) {
                    Logger.logDebug(TAG, "[sendNotification] ${item.beaconId} is started")
                    return
                }

                val title = campaignBean.name
                val text = eventBean.name
                // For example, beaconId 42 gives request id 1043. The same mapping is used in
                // cancelBeaconNotifications.
                val requestId = toNotificationId(item.beaconId.toInt())
                val beaconGuid = buildDeepLink(item.beaconId)

                NotificationHelper.Builder(title, text)
                        .setGroup(3)
                        .setTag(item.toString())
                        .setRequestId(requestId)
                        .setUri(beaconGuid)
                        .build()
                        .send(this)
            }
        }
    }

    private fun buildDeepLink(beaconId: Long): Uri {
        return Uri.Builder()
                .scheme(getString(R.string.deeplink_et_scheme))
                .authority(getString(R.string.deeplink_et_host_beacon))
                .appendPath(campaignRepository.version.toString())
                .appendPath(beaconId.toString())
                .build()
    }

    private fun cancelBeaconNotifications() {
        // Only beacons of the campaign current at destroy time are cancelled.
        campaignRepository.currentCampaign?.let { campaign ->
            campaign.beaconList.forEach {
                // Each id is derived exactly as in showBeaconNotification, so the matching
                // notifications are the ones removed.
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(toNotificationId(it.beaconId.toInt()))
            }
        }
    }

    private fun toNotificationId(id: Int): Int {
        return id + 1000 + 1
    }

    /**
     * Clients cast the binder to the public ScanController, since this class is private.
     */
    private class ScanBinder(private val instanceId: Int) : Binder(), ScanController {

        private val callbacks = ArrayList<ScanController.ScanCallback2>()

        override fun addScanCallback(callback: ScanController.ScanCallback2) {
            // Registering the same callback twice has no effect. Dispatch follows registration
            // order.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }

            Logger.logDebug(TAG, "$instanceId [addScanCallback] ${callbacks.size}")
        }

        override fun removeScanCallback(callback: ScanController.ScanCallback2) {
            callbacks.remove(callback)

            Logger.logDebug(TAG, "$instanceId [removeScanCallback] ${callbacks.size}")
        }

        fun dispatchResults(beaconIdList: List<Long>, proximityList: List<String>) {
            callbacks.forEach {
                it.onScanResult(beaconIdList, proximityList)
            }
        }
    }

    /**
     * Clients register here to receive matched beacon ids and their proximities as parallel lists.
     */
    interface ScanController {
        fun addScanCallback(callback: ScanCallback2)
        fun removeScanCallback(callback: ScanCallback2)

        interface ScanCallback2 {
            fun onScanResult(beaconIdList: List<Long>, proximityList: List<String>)
        }
    }

    companion object {
        private const val TAG = "EtBeaconScanService"

        /**
         * These are intent actions read by checkStartData. KEY_BEACON_ID is the long extra read by
         * notifyEventError.
         */
        private const val START_BY_BEACON = "start_by_beacon"
        private const val START_BY_CAMPAIGN = "start_by_campaign"

        private const val KEY_BEACON_ID = "key_beacon_id"

        private const val FOREGROUND_NT_ID = 1000
    }
}
