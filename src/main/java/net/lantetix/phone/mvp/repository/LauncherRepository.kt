/*
 * Fetches the API list, app config, beacon campaigns and navigation menu from remote services.
 * Each load returns the Single from the matching service call unchanged, with no local caching.
 * The API list URL is picked on each call from a system property or a preference flag.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.contract.ConfigSource
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.model.api.ConfigApi
import net.lantetix.phone.mvp.model.api.MenuApi
import net.lantetix.phone.mvp.model.api.MenuApi2
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * Each dependency defaults to a new instance tagged with this class's simple name, and a caller
 * can pass a substitute.
 */
class LauncherRepository(
    logTag: String,
    private val entryApiModel: ConfigApi = AppApiClient(LauncherRepository::class.java.simpleName),
    private val memberXRepository: MemberRepo = MemberRepository(LauncherRepository::class.java.simpleName),
    private val naviApiModel: MenuApi2 = MenuApi(LauncherRepository::class.java.simpleName),
    private val preference: IEtPreference = ProviderRegistry.preference
) : BaseRepository(logTag), ConfigSource {

    override fun loadApiList(): Single<ApiListBean> {
        // The dev-mode flag is read on every call, so a change applies to the next load. It picks
        // the beta endpoint over plain HTTP instead of the production endpoint over HTTPS. The
        // system property apilist.url, when set, replaces both.
        val url = System.getProperty("apilist.url") ?: if (preference.getAppPreference().isEnableJdevApiList()) {
            "http://beta-api.news-app.example/jdev/api/apilist/get_app_constant.php"
        } else {
            "https://api.news-app.example/etstarcn/v1/apilist/get_app_constant.php"
        }
        return entryApiModel.service.fetchApiList(url)
    }

    override fun loadConfig(): Single<ConfigBean> {
        return entryApiModel.service.getConfig()
    }

    override fun loadBeaconCampaigns(): Single<List<BeaconCampaignBean>> {
        return entryApiModel.service.getBeaconCampaigns()
    }

    /**
     * The menu uses the separate menu API client instead of the entry client that serves the other
     * three loads.
     */
    override fun loadMenu(): Single<MenuBean> {
        return naviApiModel.getService().getMenuBean()
    }

}
