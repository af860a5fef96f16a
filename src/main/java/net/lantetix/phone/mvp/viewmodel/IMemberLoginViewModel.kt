package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * 登入頁
 */
interface IMemberLoginViewModel : IBaseViewModel, CountViewModel {
    // 國別區碼内容 observer
    val regionList: LiveData<List<RegionCodeBean>>
    // 選擇的國別區碼 observer
    val selectedRegion: LiveData<RegionCodeBean>
    // 登入成功 observer
    val loginResult: MutableLiveData<MemberXLoginBean>
    // 登入錯誤 observer
    val loginError: LiveDataBinder<Throwable>
    // 登入 loading 狀態 observer
    val loginLoading: SingleEventLiveData<Boolean>

    // 開啟國別區碼 picker
    fun openRegionPicker()
    // 清除 username, password
    fun clearInput()
    // 重置表單
    fun resetForm()
    // 選擇國別區碼
    fun selectRegion(region: RegionCodeBean)
    /**
     * Logs in with credentials passed in directly.
     */
    fun login(
        username: String,
        password: String
    )
    /**
     * Takes no arguments, so the login it submits has to come from state the view model already
     * holds rather than from the caller.
     */
    fun submitLogin()
}
