/*
 * Declares four loaders, for the API list, config, beacon campaigns and menu, each returning an
 * RxJava Single; only the campaigns arrive as a list.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean

interface ConfigSource {

    fun loadApiList(): Single<ApiListBean>

    fun loadConfig(): Single<ConfigBean>

    fun loadBeaconCampaigns(): Single<List<BeaconCampaignBean>>

    fun loadMenu(): Single<MenuBean>

}
