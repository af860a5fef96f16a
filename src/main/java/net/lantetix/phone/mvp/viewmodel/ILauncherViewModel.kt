/*
 * Declares what the launch flow's view model exposes to its screen. It holds observable values for
 * the splash count, API list, network config, menu, navigation target and online state. reload
 * runs the whole flow and refresh retries part of it.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.mvp.contract.LoadSourceRepo
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/** 啟動流程主要由這個 ViewModel 執行 */
interface ILauncherViewModel : IBaseViewModel, IntEventSource {
    /**
     * An empty companion lets extension members be declared on ILauncherViewModel.Companion.
     */
    companion object;

    fun setLoading(ok: Boolean);

    // 啟動畫面出現次數
    val splashCount: LiveDataBinder<Int>

    // API list
    val apiList: SingleEventLiveData<ApiListBean>

    // 網路設定
    val config: SingleEventLiveData<ConfigBean>

    // 網路選單
    val menu: SingleEventLiveData<MenuBean>

    // 主要導向
    val navigation: MutableLiveData<LoadSourceRepo.LoadSource>

    /**
     * This is a plain nullable property rather than LiveData, so callers read it directly.
     */
    val redirectPair: Pair<String, String>?

    // 網路狀態, true 有連線、false 無網路連線
    val onlineState: SingleEventLiveData<Boolean>

    // 啟動流程
    fun reload();
    // 部份設定流程, 再嘗試一次
    fun refresh();
}
