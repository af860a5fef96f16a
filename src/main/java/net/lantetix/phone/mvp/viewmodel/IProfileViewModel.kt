/*
 * Sets out how the view model for the member profile works: the member info and address, three
 * item lists, and update feedback. A caller updates the member info through updateMemberInfo.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.AlertBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.ProfileItemBean
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

interface IProfileViewModel : IBaseViewModel, CountViewModel {
    val address: MutableLiveData<AddressItemBean>
    // 會員資訊修改結果
    val saveResult: LiveDataBinder<AlertBean>
    // 會員個人資訊
    val memberInfo: MutableLiveData<MemberXInfoBean>

    /**
     * Three lists share one item type, so each section is observed on its own.
     */
    val profileItems: MutableLiveData<List<ProfileItemBean>>
    val settingItems: MutableLiveData<List<ProfileItemBean>>
    val accountItems: MutableLiveData<List<ProfileItemBean>>

    // 重新整理 profile
    fun refreshProfile()

    // 更新結果訊息
    val updateMessage: SingleEventLiveData<String?>
    /**
     * This is nullable like updateMessage, so observers must handle null.
     */
    val updateState: SingleEventLiveData<Boolean?>

    fun setMemberInfo(bean: MemberXInfoBean)

    /**
     * targetDialog defaults to null, so callers may pass only finishOnSuccess and bean.
     */
    fun updateMemberInfo(
        finishOnSuccess: Boolean,
        bean: MemberXInfoBean,
        targetDialog: String? = null
    )
}
