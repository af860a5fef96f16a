package net.lantetix.phone.mvp.presenter.impl

import android.view.View
import net.lantetix.phone.logging.toArrayList
import net.lantetix.phone.mainpages.channel.ChannelOrderManager
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.data.bean.TabMenuBean
import net.lantetix.phone.mvp.data.responsevo.MenuMapper
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.data.responsevo.TabMenuMapper
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo
import net.lantetix.phone.mvp.model.api.ConfigApi
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.presenter.IVoicePagePresenter
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.view.TabView
import net.lantetix.phone.util.EtAppController
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoicePagePresenterImpl(
    private val view: TabView,
    private val api: IEtRetrofitApi,
    appData: ApiConfigProvider,
    private val preference: IEtPreference
): IVoicePagePresenter {

    private val requestHandle: CompositeCall
    private val voiceMenuApi: ConfigApi
    private val menuKey: String
    private val tabKey: String
    /**
     * Null until loadMenu finds a menu or setUrl sets it; once non-empty, load and reload request
     * the tab menu directly.
     */
    private var subMenuUrl: String? = null

    override fun onCreate() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {
        requestHandle.release()
        view.showVoiceModeToast(false)
    }

    override fun load() {
        view.showVoiceModeToast(true)
        // load shares reload's loading path.
        reload()
    }
    override fun reload() {
        if (subMenuUrl.isNullOrEmpty()) {
            loadMenu()
        } else {
            loadTabMenu()
        }
    }

    private fun loadTabMenu() {
        // An empty URL falls back to loading the menu list, which fills subMenuUrl.
        if (subMenuUrl.isNullOrEmpty()) {
            loadMenu()
        } else {
            // The loading bar is shown while the request runs; showTabs hides it.
            view.setLoadingVisibility(View.VISIBLE)
            voiceMenuApi.loadTabMenu(
                subMenuUrl!!,
                tabKey,
                requestHandle,
                object: Callback<TabMenuRespVo> {
                    override fun onResponse(call: Call<TabMenuRespVo>, response: Response<TabMenuRespVo>) {
                        showTabs(response.body(), null)
                    }
                    override fun onFailure(call: Call<TabMenuRespVo>, t: Throwable) {
                        showTabs(null, t)
                    }
                }
            )
        }
    }

    private fun loadMenu() {
        voiceMenuApi.loadMenus(
            menuKey,
            requestHandle,
            object: Callback<ArrayList<MenuRespVo>> {
                override fun onResponse(
                    call: Call<ArrayList<MenuRespVo>>,
                    response: Response<ArrayList<MenuRespVo>>
                ) {
                    val menuList = response.body()?.let {
                         MenuMapper.toMenuList(it)
                     }
                    val menuBean = findMenuBean(menuList)
                    // Stored even when null or blank, so the next load or reload reloads the menu
                    // list.
                    subMenuUrl = menuBean?.subMenuUrl

                    // A blank URL shows the empty-tab state instead of requesting a tab menu.
                    if (subMenuUrl.isNullOrBlank()) {
                        showTabs(null, null)
                    } else {
                        loadTabMenu()
                    }
                }
                override fun onFailure(call: Call<ArrayList<MenuRespVo>>, t: Throwable) {
                    showTabs(null, t)
                }
            }
        )
    }

    private fun findMenuBean(menuList: List<MenuBean>?): MenuBean? {
        // Picks the first menu whose id equals EtAppController.newsMenuId; returns null for a null list
        // or no match.
        val newsMenuId = EtAppController.newsMenuId
        return menuList?.firstOrNull { it.id == newsMenuId }
    }

    private fun showTabs(tabMenuRespVo: TabMenuRespVo?, error: Throwable?) {
        // The loading bar is hidden on every outcome, success or failure.
        view.setLoadingVisibility(View.INVISIBLE)

        val tabMenuBean: TabMenuBean? = tabMenuRespVo?.let { TabMenuMapper.toTabMenuBean(it) }
        val subMenu = tabMenuBean?.subMenu

        // No submenu (null response, failure or empty list): tabs are cleared and the error page is
        // shown; otherwise it is hidden.
        if (subMenu.isNullOrEmpty()) {
            view.showTabs(null)
            view.setWarningVisibility(View.VISIBLE)
        } else {
            // Requires the mapped subMenu to be an ArrayList at runtime; any other list type
            // throws ClassCastException.
            val tabs = subMenu as ArrayList<TabBean>
            view.showTabs(filterNonVideoTabs(tabs))
            view.setWarningVisibility(View.INVISIBLE)
        }
    }

    private fun filterNonVideoTabs(tabList: ArrayList<TabBean>): ArrayList<TabBean> {
        val manager = ChannelOrderManager.getInstance()
        // The server list is handed to the shared ChannelOrderManager along with preference, and
        // its sorted list decides tab order; video tabs are then dropped.
        manager.updateServerChList(preference, tabList)
        val sortedList = manager.getSortedList()
        return sortedList.filter{ !it.isVideo }.toArrayList() ?: ArrayList()
    }

    override fun setUrl(url: String) {
        // Only stores the URL; it takes effect on the next load or reload.
        this.subMenuUrl = url
    }

    companion object {
        private val TAG = VoicePagePresenterImpl::class.java.simpleName

    }

    // 聲音台Api
    init {
        voiceMenuApi = AppApiClient(TAG)
        requestHandle = CompositeCall()
        menuKey = "voice_menu"
        tabKey = "voice_tab"
    }

}
