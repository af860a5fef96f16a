/*
 * Declares configuration access in two styles. loadMenus and loadTabMenu take a request tag and a
 * CompositeCall and hand results to a nullable retrofit2 Callback. The nested ConfigService
 * returns RxJava Singles for the config, beacon campaigns and the API list. The apiList property
 * is nullable, so readers must cope with it being absent.
 */
package net.lantetix.phone.mvp.model.api

import java.util.ArrayList
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface ConfigApi {

    val service: ConfigService

    val apiList: ApiListRespVo?

    fun loadMenus(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<ArrayList<MenuRespVo>>?)

    /**
     * Both the URL and the request tag are passed. The menu comes back through the callback,
     * not as a return value.
     */
    fun loadTabMenu(url: String, reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<TabMenuRespVo>?)


    interface ConfigService {

        fun getConfig(): io.reactivex.Single<ConfigBean>

        fun getBeaconCampaigns(): io.reactivex.Single<List<BeaconCampaignBean>>

        // Takes a full URL, unlike the other two service calls, which take no arguments.
        fun fetchApiList(url: String): io.reactivex.Single<ApiListBean>
    }
}
