/*
 * Sets out how the view model for completing member data works: the screen sets birth parts and
 * email one by one, then calls saveMemberInfo.
 */
package net.lantetix.phone.mvp.viewmodel

import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.util.LiveDataBinder

/**
 * 完善資料
 */
interface IMemberInfoViewModel : IBaseViewModel, CountViewModel {
    // 註冊成功 / 錯誤 observer
    val registerResult: LiveDataBinder<MemberXRegisterBean>
    /**
     * Errors arrive apart from registerResult, so a screen observes both to learn the outcome.
     */
    val registerError: LiveDataBinder<Throwable>

    // 主動輸入資料
    fun setEmail(email: String?)
    fun setBirthYear(year: Int?)
    fun setBirthMonth(month: Int?)
    fun setBirthDay(day: Int?)

    // 儲存資料
    fun saveMemberInfo(
        gender : String, // gender
        ins    : String
    )
}
