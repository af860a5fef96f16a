/*
 * Sets out how the view model resets a password from two entered values and reports the outcome.
 */
package net.lantetix.phone.mvp.viewmodel

import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.util.SingleEventLiveData

/**
 * 重新設定密碼
 */
interface IMemberPasswordResetViewModel : IBaseViewModel, CountViewModel {
    // 密碼重設成功 / 錯誤 observer
    val passwordResetResult: SingleEventLiveData<MemberXResponseBean>
    /**
     * Failures come here, apart from the success holder, so both need observers.
     */
    val passwordResetError: SingleEventLiveData<Throwable>

    // 重設密碼
    fun resetPassword(
        password       : String,
        passwordConfirm: String
    )
}
