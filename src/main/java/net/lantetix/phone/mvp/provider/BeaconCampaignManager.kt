/*
 * Keeps beacon campaigns in memory and mirrors them as JSON in the beacon preference: a
 * deduplicated list of active campaigns, plus one current record whose per-event progress drives
 * beacon lookups. saveCampaigns and clearCampaigns run the same steps in order: rebuild the list
 * (save only), pick the campaign whose id equals lastUpdateTime and carry its event progress over,
 * then store the scanning id. The scanning id is cached in memory and in the preference, and 0
 * means no scan. currentCampaign loads the record lazily and drops it once it has expired or the
 * scanning id is 0. The lookup methods read that record, and saveCampaign writes progress back to
 * it.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import com.google.gson.reflect.TypeToken
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.queryvo.BeaconCampaignQueryVo
import net.lantetix.phone.util.JsonUtils
import net.lantetix.phone.util.Logger
import java.util.ArrayList
import java.util.HashMap

/**
 * Keeps the campaign list and one current record in memory and mirrors both as JSON in
 * beacon preference. A scanningCampaignId of 0 means no campaign is being scanned.
 */
class BeaconCampaignManager(applicationContext: Context) : IEtBeacon {

    private val appContext = applicationContext
    /**
     * In-memory copy of the campaign-info preference; it is rebuilt only in updateCampaignList and
     * restored from the cache when empty.
     */
    private val campaigns: ArrayList<BeaconCampaignBean> = ArrayList()
    /**
     * Cached copy of the record preference; null means it is not loaded yet or there is no active
     * campaign.
     */
    private var currentRecord: BeaconCampaignBean? = null
    private var scanningCampaignId: Long = 0

    private var startCampaignId: Long = 0
    /**
     * Returned by getCampaignMap as the same instance, and cleared whenever the scanning id is
     * rewritten.
     */
    private val uuidMap = HashMap<String, String>()

    /**
     * Backed by startCampaignId. mergeEventStates uses it as the campaign id to select, and
     * updateScanningCampaignId resets it to 0, so it must be set before each saveCampaigns call.
     */
    override var lastUpdateTime: Long
        get() = startCampaignId
        set(timeInSecond) {
            Logger.logDebug(TAG, "[startCampaignId] $startCampaignId to $timeInSecond")
            startCampaignId = timeInSecond
        }

    override fun getCampaignMap(): HashMap<String, String> {
        return uuidMap
    }

    override fun clearCampaigns() {
        Logger.logDebug(TAG, "[clearCampaign] + Campaign Id=[start: ${lastUpdateTime}, scanning: $scanningCampaignId]")
        // With the selector at 0, mergeEventStates normally finds no campaign, so the record is
        // cleared and the scanning id becomes 0.
        lastUpdateTime = 0
        mergeEventStates(campaigns)
        updateScanningCampaignId(currentRecord)
        Logger.logDebug(TAG, "[clearCampaign] - Campaign Id=[start: ${lastUpdateTime}, scanning: $scanningCampaignId]")
    }

    override val version: Long
        get() {
            // While the id is 0, every call reads the beacon preference again.
            if (scanningCampaignId == 0L) {
                // A stored id of 0 keeps this branch live, so the preference is read again on the
                // next call.
                scanningCampaignId = ProviderRegistry.preference.getBeaconPreference().getScanningId()
            }
            return scanningCampaignId
        }

    override fun saveCampaigns(newList: List<BeaconCampaignBean>) {
        Logger.logDebug(TAG, "[update] + Campaign Id=[start: ${lastUpdateTime}, scanning: $scanningCampaignId]")
        // Order matters: the list must be rebuilt before a campaign is selected from it, and the
        // record must be set before the scanning id is derived from it.
        updateCampaignList(newList)
        mergeEventStates(campaigns)
        updateScanningCampaignId(currentRecord)
        Logger.logDebug(TAG, "[update] - Campaign Id=[start: ${lastUpdateTime}, scanning: $scanningCampaignId]")
    }

    override val hasCampaign get() = currentCampaign != null

    /**
     * Falls back to the persisted record when nothing is in memory. Any record that is expired, or
     * that has no scanning id, is wiped from memory, the scanning id and the cache, so later calls
     * return null without repeating the check.
     */
    override val currentCampaign: BeaconCampaignBean? get() {
        val record = currentRecord
                ?: readRecordFromCache()
        currentRecord = record
                ?.let { beaconCampaignBean ->
                    val isStop = beaconCampaignBean.isExpired()
                    val campaignId = version
                    if (campaignId != 0L && !isStop) {
                        beaconCampaignBean
                    } else {
                        Logger.logWarn(TAG, "[getRecord] clear record, isExpire($isStop) - campaignId($campaignId)")
                        updateScanningCampaignId(null)
                        writeRecordToCache(null)
                        null
                    }
                }
        return currentRecord
    }

    override fun findCampaign(uuid: String, major: Int, minor: Int): BeaconCampaignBean.BeaconItem? {
        // The uuid and major must both match the current campaign, and the first beacon with the
        // given minor is returned. A mismatch on any part gives null.
        currentCampaign
                ?.let { matchCampaign ->
                    if (matchCampaign.uuid == uuid
                            && matchCampaign.major == major) {
                        // get all beacons
                        val beacons = matchCampaign.beaconList
                        return beacons.firstOrNull { it.minor == minor }
                    }
                }
        return null
    }

    override fun saveCampaign(beaconBean: BeaconCampaignBean.BeaconItem) {
        // Marks the event that owns this beacon as overtime, appends the beaconId to its
        // finishList only once, and persists the record. When no event matches, nothing is
        // written.
        currentCampaign
                ?.let { beaconCampaign ->
                    val eventList = beaconCampaign.eventList
                            ?: return@let
                    eventList.firstOrNull { event -> event.eventId == beaconBean.eventId }
                            ?.let { eventBean ->
                                eventBean.isOvertime = true
                                val beaconId = beaconBean.beaconId
                                if (!eventBean.finishList.contains(beaconId)) {
                                    // The list is copied rather than mutated, because finishList
                                    // may be exposed as a read-only List.
                                    val finishList = eventBean.finishList.toMutableList().also {
                                        it.add(beaconId)
                                    }
                                    eventBean.finishList = finishList
                                }
                                writeRecordToCache(currentRecord)
                            }
                }
    }

    override fun getCampaign(beaconId: Long): BeaconCampaignBean.BeaconItem? {
        // The first event with isCampaign set and not overtime acts as a gate. With no such event,
        // the beacon found by id is returned, which may be null. Otherwise, the beacon is returned
        // only if it belongs to that event. Example: gate event 5, beacon 9 in event 5 → beacon;
        // beacon 9 in event 6 → null.
        return currentCampaign
                ?.let { campaign ->
                    // get first campaign event that is not overtime
                    val target = campaign.eventList.firstOrNull { it.isCampaign && !it.isOvertime }
                    // get beacon
                    val resBeacon = campaign.beaconList.firstOrNull { it.beaconId == beaconId }
                    if (target == null
                            || (resBeacon != null && target.eventId == resBeacon.eventId)) {
                        resBeacon
                    } else {
                        Logger.logWarn(TAG, "[findPerformableBeacon] NG - beaconId $beaconId")
                        null
                    }
                }
    }

    override fun getCampaignUrl(beaconId: Long): String? {
        // The parameter is compared with the eventId of both beacons and events. The beacon's url
        // gets the matching event's finishList, or an empty list, plus the device identifier.
        return currentCampaign?.let { beaconCampaign ->
            // find beacon
            val beacon = beaconCampaign.beaconList.firstOrNull { it.eventId == beaconId }
                    ?: return null
            // find finish
            val finish = beaconCampaign.eventList.firstOrNull { it.eventId == beaconId }
            val finishIds = finish
                    ?.finishList
                    ?: emptyList()
            val device = CommonUtils.getDeviceIdentifier(appContext)

            BeaconCampaignQueryVo(finishIds, device).build(beacon.url)
        }
    }

    /**
     * Incoming campaigns are deduplicated by campaignId, keeping the first, and expired ones are
     * dropped. Still-active old campaigns whose ids are absent from the new list come first, and
     * the new ones are appended. Example: old [A1, B2], new [B2', C3, C3''] → [A1, B2', C3].
     */
    private fun updateCampaignList(list: List<BeaconCampaignBean>) {
        val codeList = ArrayList<Long>() // for campaign ID
        val newCamList = ArrayList<BeaconCampaignBean>()

        // merge new campaign list
        list.forEach { campaign ->
            // check campaign is finish
            // or campaign is duplicate
            if (!campaign.isExpired()
                    && !codeList.contains(campaign.campaignId)) {
                codeList.add(campaign.campaignId)
                newCamList.add(campaign)
            }
        }

        // restore from cache if the current list is empty
        if (campaigns.isEmpty()) {
            // Restoring from the cache first keeps previously saved campaigns after a restart,
            // while memory is still empty.
            readCampaignFromCache()
                    ?.let { cacheList ->
                        campaigns.addAll(cacheList)
                    }
        }

        // keep old active campaigns not covered by the new list
        val oldCamList = campaigns
                .filter { campaign ->
                    // not finish and not covered campaign
                    !campaign.isExpired()
                            && !codeList.contains(campaign.campaignId)
                }
                .toMutableList()
                .also { list ->
                    list.addAll(newCamList)
                }

        campaigns.clear()
        if (oldCamList.isEmpty()) {
            Logger.logWarn(TAG, "[updateCampaignList] no active campaign(${lastUpdateTime}), stopping scanning")
        } else {
            campaigns.addAll(oldCamList)
        }

        // Written even when the list is empty, so the cache always matches memory.
        writeCampaignToCache(campaigns)
    }

    private fun mergeEventStates(list: ArrayList<BeaconCampaignBean>) {
        // Selects the campaign whose id equals lastUpdateTime. When the current record has the
        // same id, isOvertime and finishList are copied event by event onto the new object, so
        // progress survives a list refresh.
        val newCampaign = list.firstOrNull { campaign ->
            campaign.campaignId == lastUpdateTime
        }

        newCampaign?.let { newEvent ->
            currentCampaign
                    ?.let { currEvent ->
                        // find the same event
                        if (newEvent.campaignId == currEvent.campaignId) {
                            // merge
                            newEvent.eventList
                                    .forEach { newState ->
                                        currEvent.eventList
                                                .firstOrNull { currState ->
                                                    newState.eventId == currState.eventId
                                                }
                                                ?.let { currState ->
                                                    newState.isOvertime = currState.isOvertime
                                                    newState.finishList = currState.finishList
                                                }
                                    }
                        }
                    }
        }

        // The record is replaced even when no match was found, which clears it to null.
        currentRecord = newCampaign
        writeRecordToCache(currentRecord)
    }

    /**
     * A null campaign yields scanning id 0; otherwise lastUpdateTime is used. Either way the map
     * is emptied, the id is persisted, and lastUpdateTime is reset to 0.
     */
    private fun updateScanningCampaignId(campaign: BeaconCampaignBean?) {
        val scanningCampaignId = if (campaign == null) {
            Logger.logWarn(TAG, "[updateScanningCampaignId] no match campaign(${lastUpdateTime}), stopping scanning")
            0L
        } else {
            lastUpdateTime
        }

        Logger.logDebug(TAG, "[updateScanningCampaignId] ${this.scanningCampaignId} to ${lastUpdateTime}")
        // clean campaign map
        getCampaignMap().clear()
        // record scanning campaign
        this.scanningCampaignId = scanningCampaignId
        ProviderRegistry.preference.getBeaconPreference().setScanningId(scanningCampaignId)

        lastUpdateTime = 0
    }

    private fun BeaconCampaignBean.isExpired(): Boolean {
        // An end equal to the current time already counts as expired.
        return this.end <= DateTimeHelper.nowMillis()
    }

    // region JSON cache
    private fun readCampaignFromCache(): List<BeaconCampaignBean>? {
        // A blank stored string is treated as no cache and returns null without parsing.
        return ProviderRegistry.preference
                .getBeaconPreference()
                .getCampaignInfo().takeIf { it.isNotBlank() }
                ?.also {
                    Logger.logDebug(TAG, "[readCampaignFromCache] <<< fromJson $it")
                }
                ?.let {
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // BeaconCampaignBean objects rather than maps.
                    JsonUtils.fromJsonType(it, CampaignListTypeToken().type)
                }
    }

    private fun writeCampaignToCache(list: ArrayList<BeaconCampaignBean>) {
        JsonUtils.toJson(list)
                ?.let {
                    Logger.logDebug(TAG, "[writeCampaignToCache] >>> toJson $it")
                    ProviderRegistry.preference.getBeaconPreference().setCampaignInfo(it)
                }
    }

    private fun readRecordFromCache(): BeaconCampaignBean? {
        return ProviderRegistry.preference
                .getBeaconPreference()
                .getRecord().takeIf { it.isNotBlank() }
                ?.also {
                    Logger.logDebug(TAG, "[readRecordFromCache] <<< fromJson $it")
                }?.let {
                    JsonUtils.fromJson(it, BeaconCampaignBean::class.java)
                }
    }

    /**
     * A null record and a failed serialization both store an empty string, which
     * readRecordFromCache reads back as no record.
     */
    private fun writeRecordToCache(recordBean: BeaconCampaignBean?) {
        ProviderRegistry.preference.getBeaconPreference()
                .apply {
                    recordBean
                            ?.let { bean ->
                                JsonUtils.toJson(bean)
                                        ?.also {
                                            Logger.logDebug(TAG, "[writeRecordToCache] >>> toJson $it")
                                            this.setRecord(it)
                                        }
                                        ?: run {
                                            Logger.logWarn(TAG, "[writeRecordToCache] >>> failed to Json $bean")
                                            this.setRecord("")
                                        }
                            } ?: run {
                        Logger.logDebug(TAG, "[writeRecordToCache] >>> no record, clear cache")
                        this.setRecord("")
                    }
                }
    }
    // endregion

    class CampaignListTypeToken : TypeToken<List<BeaconCampaignBean>>()

    /**
     * The log tag is the class's simple name, so it is shared by every log line here.
     */
    companion object {
        private val TAG = BeaconCampaignManager::class.java.simpleName
    }
}
