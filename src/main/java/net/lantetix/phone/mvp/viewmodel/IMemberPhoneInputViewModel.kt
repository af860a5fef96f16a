/*
 * Sets out how the view model handles phone entry: region list and selection, number setting and
 * submission. An OTP result or an error comes back through separate binders.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.util.LiveDataBinder

/**
 * 輸入電話
 */
interface IMemberPhoneInputViewModel : IBaseViewModel, CountViewModel {
    // 電話流程國別區碼内容 observer
    val phoneRegionList: LiveData<List<RegionCodeBean>>
    // 電話流程選擇的國別區碼 observer
    val phoneSelectedRegion: LiveData<RegionCodeBean>
    // otp 成功 observer
    val otpResult: LiveDataBinder<OtpBean>
    // 錯誤 observer
    val phoneError: LiveDataBinder<Throwable>

    /**
     * This returns a Boolean at once, unlike the observable members, so the view can check input
     * before calling submitPhone.
     */
    fun isValidPhone(phone: String?): Boolean

    // 開啟電話流程國別區碼 picker
    fun openPhoneRegionPicker()
    // 設定電話號碼
    fun setPhoneNumber(phone: String)

    // 選擇電話流程國別區碼
    fun selectRegion(region: RegionCodeBean)

    // 送出電話號碼
    fun submitPhone()
}
