package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import java.util.concurrent.TimeUnit

fun List<BeaconCampaignRespVo>.toBeaconCampaignBeans(): List<BeaconCampaignBean> = map { it.toBeaconCampaignBean() }

/**
 * start and end arrive in seconds and are kept in milliseconds. Each event lists the ids of the
 * beacons that belong to it.
 */
fun BeaconCampaignRespVo.toBeaconCampaignBean(): BeaconCampaignBean {
    val beaconItems = beacons!!.map { beacon ->
        BeaconCampaignBean.BeaconItem(beacon.id!!, beacon.eventId!!, beacon.minor!!, beacon.name!!, beacon.proximity!!, beacon.url!!)
    }
    val eventBeans = events!!.map { event ->
        BeaconCampaignBean.BeaconEvent(
            event.id!!, event.name!!, event.imageBtn!!, event.sort!!, event.require!!,
            beaconItems.filter { it.eventId == event.id }.map { it.beaconId }
        )
    }
    return BeaconCampaignBean(
        id!!, name!!, TimeUnit.SECONDS.toMillis(startSec!!), TimeUnit.SECONDS.toMillis(endSec!!),
        uuid!!, major!!, eventBeans, beaconItems
    )
}
