/*
 * Declares campaign storage for the beacon feature, which ProviderRegistry.beacon supplies as a
 * BeaconCampaignManager built from the application context. Callers save whole campaign lists or
 * single items, look items up by Long type or by url and size, and read or set lastUpdateTime.
 */
package net.lantetix.phone.mvp.provider

import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import java.util.HashMap

interface IEtBeacon {

    /*
     * -----------------------------------------------------
     * Campaign storage access methods
     * -----------------------------------------------------
     */

    fun clearCampaigns()
    val hasCampaign: Boolean
    val currentCampaign: BeaconCampaignBean?
    val version: Long
    fun saveCampaigns(campaigns: List<BeaconCampaignBean>)

    fun getCampaign(type: Long): BeaconCampaignBean.BeaconItem?
    fun findCampaign(url: String, width: Int, height: Int): BeaconCampaignBean.BeaconItem?
    fun saveCampaign(item: BeaconCampaignBean.BeaconItem)

    fun getCampaignUrl(type: Long): String?

    fun getCampaignMap(): HashMap<String, String>

    var lastUpdateTime: Long
}
