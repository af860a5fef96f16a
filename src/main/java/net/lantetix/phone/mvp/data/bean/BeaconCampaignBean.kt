package net.lantetix.phone.mvp.data.bean

/**
 * Beacon 活動. start and end are in milliseconds. The beacon manager caches it as JSON, together
 * with the progress kept in each event's isOvertime and finishList.
 */
data class BeaconCampaignBean(
    var campaignId: Long,
    var name: String,
    var start: Long,
    var end: Long,
    var uuid: String,
    var major: Int,
    var eventList: List<BeaconEvent>,
    var beaconList: List<BeaconItem>
) {

    /**
     * isCampaign marks an event that must be reached in order; isOvertime is set once one of its
     * beacons was received, and finishList holds the ids of those beacons. beaconIds are the ids
     * of all beacons of the event.
     */
    data class BeaconEvent(
        var eventId: Long,
        var name: String,
        var animationUrl: String,
        var sort: Int,
        var isCampaign: Boolean,
        var beaconIds: List<Long>,
        var isOvertime: Boolean = false,
        var finishList: List<Long> = emptyList()
    ) {
        /**
         * A required event counts only once it has been reached; the others always do.
         */
        val isActive: Boolean
            get() = !isCampaign || isOvertime
    }

    data class BeaconItem(
        var beaconId: Long,
        var eventId: Long,
        var minor: Int,
        var name: String,
        var proximity: String,
        var url: String
    )
}
