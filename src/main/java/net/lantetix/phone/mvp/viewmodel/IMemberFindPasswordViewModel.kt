package net.lantetix.phone.mvp.viewmodel

import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.util.LiveDataBinder

/**
 * 登入忘記密碼
 */
interface IMemberFindPasswordViewModel : IBaseViewModel, CountViewModel {
    // 重設密碼 observe
    val resetResponse: LiveDataBinder<MemberXResponseBean>
    // 重設密碼 error
    val resetError: LiveDataBinder<Throwable>

    // 送出重設密碼
    fun requestPasswordReset(email: String)
}
