package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * Phone Verification : otp countdown
 */
interface IPhoneVerificationViewModel : IBaseViewModel, CountViewModel {
    // OtpResult 的內容
    val countdown: LiveData<OtpResult>
    // 驗證成功 observer
    val verifyResult: SingleEventLiveData<MemberXResponseBean>
    // 驗證錯誤 observer
    val verifyError: LiveDataBinder<Throwable>

    /**
     * Lets the caller turn otp resending on or off, separately from the countdown values emitted
     * as OtpResult.
     */
    fun setResendEnabled(ok: Boolean)
    // 驗證 otp
    fun verifyOtp(otp: String)
}
