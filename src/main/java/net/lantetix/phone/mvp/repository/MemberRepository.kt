/*
 * Wraps a remote member API and mirrors its results into the local member store and preferences.
 * login clears any stored member from its subscribe hook, then saves both the member and the
 * member info from the login response. The status getter logs out, terms refreshes the account
 * token through an extend key, and subscriptions merges the server's channel order into local
 * preferences. Local writes happen only in the success hooks, except in status, which clears the
 * stored member as soon as the property is read.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.lantetix.phone.logging.doOnSubscribeAsync
import net.lantetix.phone.logging.doOnSuccessAsync
import net.lantetix.phone.mainpages.channel.ChannelOrderManager
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXExtendKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.toMemberX
import net.lantetix.phone.mvp.data.bean.MemberXConverter.toMemberXBean
import net.lantetix.phone.mvp.data.bean.MemberXConverter.toMemberXInfoBean
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Logger

/**
 * Member登入repository
 *
 */
class MemberRepository constructor(
    logTag: String,
    private val apiModel:     MemberApi       = RemoteMemberXApi(TAG),
    private val memberX:      IEtMemberX  = ProviderRegistry.memberX,
    private val preference:   IEtPreference= ProviderRegistry.preference
) : BaseRepository(logTag),
    MemberRepo {

    companion object {
        private val TAG = MemberRepository::class.java.simpleName
    }

    /**
     * 開一個連線給外部Member Provider要求登入
     *
     * @param accountId 帳號
     * @param password 密碼
     */
    override fun login(userId: String?, passport: String?, accountId: String, password: String): Single<MemberXLoginBean> {
        // The accountId argument is saved with the response because toMemberXBean takes it
        // alongside the login bean.
        return apiModel.login(userId, passport, accountId, password)
                .doOnSubscribeAsync(block = {
                    if (memberX.isLoggedIn) {
                        // A previous member is removed only when the store reports a login, so an
                        // anonymous subscribe leaves the store untouched.
                        memberX.clearMember()
                    }
                })
                .doOnSuccessAsync(block = {
                    memberX.saveMember(toMemberXBean(it, accountId))
                    memberX.saveMemberInfo(toMemberXInfoBean(it))
                })
                .doOnSuccess(Consumer<MemberXLoginBean> { })
    }

    /**
     * 開一個連線給外部Member Provider要求使用者資料
     */
    override val memberInfo: Single<MemberXInfoBean> get() {
        // Every successful fetch overwrites the stored member info, so reading this property
        // refreshes the local copy.
        return apiModel.getMemberInfo()
                .doOnSuccessAsync(block = {
                    memberX.saveMemberInfo(it)
                })
    }

    /**
     * 登出：清除本機會員資料並通知伺服器
     */
    override val status: Single<MemberXResponseBean> get() {
        val logout = apiModel.logout()
        // The local clear runs when the getter is read, not when the returned Single is
        // subscribed, so local data is gone whatever the server replies.
        memberX.clearMember()
        return logout
    }

    /**
     * 以 extend key 延長目前會員的 account token
     * errors are mapped to Unit, so the result always succeeds
     */
    override val terms: Single<Unit> get() {
        return apiModel.getExtendKey()
                .doOnSuccessAsync(block = {
                    val currentBean = memberX.fixedBean
                    if(currentBean.userId == it.userId){
                        // The stored bean is converted and only account and accountToken are
                        // replaced, so all other stored fields stay as they were.
                        currentBean.toMemberX().also { it1 ->
                            it1.account = it.account
                            it1.accountToken = it.accountToken
                            memberX.saveMember(it1)
                        }
                    }
                    else{
                        // When the user ids differ, nothing is saved, and after onErrorReturn the
                        // caller still receives Unit.
                        Logger.logWarn(TAG, "[extendKey] current user is ${currentBean.userId} but extend's user is ${it.userId}")
                    }
                })
                .map(Function<MemberXExtendKeyBean, Unit> { Unit })
                .onErrorReturn(Function<Throwable, Unit> { Unit })
    }

    /**
     * 取得用戶目前的訂閱狀態
     * @see MemberXChannelSubscriptionBean
     */
    override val subscriptions: Single<MemberXChannelSubscriptionBean> get() {
        return apiModel.getChannelSubscriptions()
                .doOnSuccess(Consumer<MemberXChannelSubscriptionBean> {
                    // The server's sort and hidden lists are merged into the channel list kept in
                    // preferences before the bean reaches downstream subscribers.
                    ChannelOrderManager.getInstance().mergeWithLocalChannelList(preference,
                            it.sort, it.hidden)
                })
    }
}
