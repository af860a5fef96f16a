/*
 * Loads the navigation menu and sub-menu from URLs in appData.config. The class acts both as the
 * MenuApi2 model and, through getService returning itself, as its MenuService. The two load
 * methods tie the call to the given CompositeCall, log it under reqTag and enqueue it with the
 * caller's callback wrapped in CallbackWrapper, even when that callback is null. getMenuBean
 * requests the same naviEvent URL as loadMenu, but as an RxJava Single that converts the response
 * to a MenuBean on the main thread.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * Model structure for menu
 *
 */
class MenuApi(
        logTag: String,
        private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
        private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), MenuApi2, MenuApi2.MenuService {
    override fun getService(): MenuApi2.MenuService = this

    override fun loadMenu(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: retrofit2.Callback<MenuRespVo>?
    ) {
        val api = api.getNaviEvent(appData.config.naviEvent)
        api.setListener(compositeCall).setLogTag(logger.getTag()).setLogMessage(reqTag).enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadSubMenu(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: retrofit2.Callback<MenuRespVo>?
    ) {
        val api = api.getNaviWebView(appData.config.naviWebView)
        api.setListener(compositeCall).setLogTag(logger.getTag()).setLogMessage(reqTag).enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun getMenuBean(): io.reactivex.Single<MenuBean> {
        return api.getNaviEventRx(appData.config.naviEvent)
                .setLogTag(logger.getTag())
                .setRequestTag("navi_event")
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(MenuMapper)
    }

    /**
     * Shares its name with the converter in the responsevo package, so that converter is called by
     * its fully qualified name; a plain MenuMapper here would resolve to this private object.
     */
    private object MenuMapper : Function<MenuRespVo, MenuBean> {
        override fun apply(respVo: MenuRespVo): MenuBean {
            return net.lantetix.phone.mvp.data.responsevo.MenuMapper.toMenu(respVo)
        }
    }
}
