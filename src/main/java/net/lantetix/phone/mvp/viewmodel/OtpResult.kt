package net.lantetix.phone.mvp.viewmodel

import net.lantetix.phone.mvp.data.bean.OtpBean

/**
 * 手機認證碼（One-time password）相關作業結果。
 */
sealed class OtpResult(val bean: OtpBean) {

    /**
     * 認證碼已送出。
     */
    class OtpSent(bean: OtpBean) : OtpResult(bean)

    /**
     * 驗證結束。
     */
    class OtpVerified(bean: OtpBean) : OtpResult(bean)
}
