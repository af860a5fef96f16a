/*
 * Sends the app's configuration, API-list, beacon and menu requests through IEtRetrofitApi, with
 * most endpoint URLs read from ApiConfigProvider. The class serves as both ConfigApi and its own
 * ConfigService. Rx methods subscribe on the io scheduler and convert response objects to beans
 * with a mapper object, so a response the mapper rejects becomes a stream error. Callback methods
 * register the call with the given CompositeCall and hand the result to a CallbackWrapper. Each
 * request carries the logger's tag plus a per-request tag.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.queryvo.ApiListQueryVo
import net.lantetix.phone.mvp.data.requestvo.ConfigReqVo
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.CountryHelper
import retrofit2.Callback
import java.io.IOException

/**
 * Logic of accessing application APIs.
 */
class AppApiClient(logTag: String,
                   private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                   private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), ConfigApi, ConfigApi.ConfigService {

    /**
     * Tags are built lazily on first use through buildTag, once per client instance.
     */
    private val apiListTag by lazy { buildTag("get_api_list") }
    private val appConfigTag by lazy { buildTag("config") }
    private val eventBeaconTag by lazy { buildTag("event_beacons") }

    /**
     * Returns this instance, so the service view and the ConfigApi view share one client.
     */
    override val service: ConfigApi.ConfigService
        get() = this

    /**
     * Waits for the response on the calling thread through execute(). The URL is a fixed literal
     * (the system property apilist.url can replace it), not read from appData.
     * The result is null when an IOException is thrown.
     */
    override val apiList: ApiListRespVo?
        get() {
            var apiListRespVo: ApiListRespVo? = null
            try {
                apiListRespVo = api.getApiList(System.getProperty("apilist.url", "https://api.newsapp.example/v1/apilist/get_app_constant.php"),
                    ApiListQueryVo().queryParams)
                    .setLogTag(logger.getTag())
                    .setLogMessage(apiListTag)
                    .execute()
                    .body()
            } catch (ex: IOException) {
                // Only the message is logged and the getter returns null; exceptions other than
                // IOException are not caught here.
                logger.debug(ex.message.toString())
            }
            return apiListRespVo
        }

    /**
     * Unlike apiList, the caller supplies the URL and gets a Single. ApiListMapper turns a
     * non-zero returnCode into an error.
     */
    override fun fetchApiList(url: String): Single<ApiListBean> {
        return api.getApiListRx(url, ApiListQueryVo().queryParams)
            .setLogTag(logger.getTag())
            .setRequestTag(apiListTag)
            .build()
            .subscribeOn(Schedulers.io())
            .map(ApiListMapper)
    }

    override fun getConfig(): Single<ConfigBean> {
            // The country code is set only when the helper returns a non-empty string; otherwise
            // ConfigReqVo is posted as constructed.
            val apiUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.CONFIG)
            val req = ConfigReqVo()
            CountryHelper.getConfigRequestCountryCode()
                .takeIf { it.isNotEmpty() }
                ?.let { req.setCountryCode(it) }
            // No observeOn is applied, so callers must switch threads themselves before touching
            // the UI.
            return api.postAppConfigRx(apiUrl, req)
                .setLogTag(logger.getTag())
                .setRequestTag(appConfigTag)
                .build()
                .subscribeOn(Schedulers.io())
                .map(AppConfigMapper)
        }

    /**
     * Maps the whole list through BeaconListMapper; the URL comes from the EVENT_BEACONS endpoint.
     */
    override fun getBeaconCampaigns(): Single<List<BeaconCampaignBean>> {
        val apiUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.EVENT_BEACONS)
        return api.getEventBeaconList(apiUrl)
            .setLogTag(logger.getTag())
            .setRequestTag(eventBeaconTag)
            .build()
            .subscribeOn(Schedulers.io())
            .map(BeaconListMapper)
    }

    override fun loadMenus(reqTag: String,
                           compositeCall: CompositeCall,
                           callback: Callback<ArrayList<MenuRespVo>>?) {
        // Unlike loadTabMenu, the URL is not passed in but read from the menu field of the config
        // held by appData.
        val menuUrl: String = appData.getConfig().menu
        // setListener links the call to compositeCall, and CallbackWrapper carries reqTag along to
        // the callback, which may be null.
        api.getMenu(menuUrl)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadTabMenu(url: String,
                             reqTag: String,
                             compositeCall: CompositeCall,
                             callback: Callback<TabMenuRespVo>?) {
        api.getTabMenu(url)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }
}
