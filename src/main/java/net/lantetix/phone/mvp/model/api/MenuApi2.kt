/*
 * Declares menu loading. loadMenu and loadSubMenu share one signature and one response type,
 * MenuRespVo, so only the method called tells them apart. MenuService returns a Single MenuBean.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface MenuApi2 {

    fun getService(): MenuService

    fun loadMenu(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<MenuRespVo>?)

    fun loadSubMenu(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<MenuRespVo>?)


    interface MenuService {

        fun getMenuBean(): io.reactivex.Single<MenuBean>

    }
}
