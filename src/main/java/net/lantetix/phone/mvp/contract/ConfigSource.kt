package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean

/**
 * Each config item loads separately. Beacon campaigns come back as a list.
 */
interface ConfigSource {

    fun loadApiList(): p<ApiListBean>

    fun loadConfig(): p<ConfigBean>

    fun loadBeaconCampaigns(): p<List<BeaconCampaignBean>>

    fun loadMenu(): p<MenuBean>

}
