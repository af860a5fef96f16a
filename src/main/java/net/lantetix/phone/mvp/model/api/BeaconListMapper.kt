/*
 * Lets the Rx beacon request map its response list to beans through toBeaconCampaignBeans, as used
 * by AppApiClient.getBeaconCampaigns.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.responsevo.BeaconCampaignRespVo
import net.lantetix.phone.mvp.data.responsevo.toBeaconCampaignBeans

/**
 * Converts [BeaconCampaignRespVo] to [BeaconCampaignBean].
 */
internal object BeaconListMapper : Function<List<BeaconCampaignRespVo>, List<BeaconCampaignBean>> {
    override fun apply(respVoList: List<BeaconCampaignRespVo>): List<BeaconCampaignBean> {
        // Delegates the whole list to the extension in one call.
        return respVoList.toBeaconCampaignBeans()
    }
}
