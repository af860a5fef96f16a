/*
 * Sends profile edits to the member API, loads address options from the misc API, and builds a
 * display account string from the local member store. Both update methods spread the info bean's
 * fields in the same order. updateInfoWithPassword also passes a file path and calls
 * registerWithAddress. A null address is passed on as null.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.contract.MemberProfileSource
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.toUpdateAddress
import net.lantetix.phone.mvp.model.api.CommonFeatureApi
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.MiscApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.AppUtils

class ProfileRepository constructor(
        logTag: String,
        private val memberService:         IEtMemberX   = ProviderRegistry.memberX,
        private val memberApiModel:          MemberApi        = RemoteMemberXApi(ProfileRepository::class.java.simpleName),
        private val commonApiModel:         MiscApi          = CommonFeatureApi(ProfileRepository::class.java.simpleName)
): BaseRepository(logTag),
        MemberProfileSource {

    /**
     * 更新會員直接資訊
     * @param infoBean : MemberXInfoBean
     * @param filePath: 檔案路徑
     */
    override fun updateInfoWithPassword(infoBean: MemberXInfoBean, filePath: String): Single<MemberXResponseBean> {
        return infoBean.run { memberApiModel.registerWithAddress(filePath, email, nickname, name, year, month, day,
                                                        sex, interest, education, address?.toUpdateAddress()) }
    }

    override fun updateInfo(infoBean: MemberXInfoBean): Single<MemberXResponseBean> {
        return infoBean.run { memberApiModel.updateInfo(email, nickname, name, year, month, day,
                sex, interest, education, address?.toUpdateAddress()) }
    }

    override val addressItem: Single<AddressItemBean> get() {
        return commonApiModel.getService().getAddressItem()
    }

    override val token: String? get() {
        val cache = memberService.fixedBean.hiddenAccount
        // An empty hiddenAccount on an older-version store falls back to the member's masked
        // email; for example, cache "" with isNewVersion false and a stored email returns that
        // email masked.
        return if ("" == cache && !memberService.isNewVersion) {
            memberService.memberInfo?.email?.let {
                AppUtils.maskEmail(it)
            } ?: cache
        }else {
            cache
        }
    }

}
