/*
 * Keeps the logged-in member's state. saveMember writes the member fields through
 * MemberPreference, and fixedBean rebuilds a MemberXFixedBean from those preferences on demand and
 * caches it until the next save or clear. isLoggedIn comes from that bean's isValid(), and member
 * info is held only in memory and exposed only while logged in. Both saveMember and clearMember
 * drop the caches and then re-register the push token.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import android.text.TextUtils
import net.lantetix.phone.modules.PushRegistrar
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager
import net.lantetix.phone.mvp.data.bean.MemberXBean
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.provider.IEtPreference.AppPreference
import net.lantetix.phone.mvp.provider.IEtPreference.MemberPreference
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Logger

/**
 * The default arguments read ProviderRegistry.preference, so ProviderRegistry.init must have run
 * before construction; otherwise its lateinit context access throws
 * UninitializedPropertyAccessException.
 */
class MemberProviderImpl(
        private val applicationContext: Context,
        private val memberPref: MemberPreference = ProviderRegistry.preference.getMemberPreference(),
        private val appPref: AppPreference = ProviderRegistry.preference.getAppPreference()
) : IEtMemberX {

    companion object {
        private val TAG = MemberProviderImpl::class.java.simpleName
    }

    /**
     * Null means the next fixedBean read rebuilds from preferences; saveMember and clearMember set
     * it back to null.
     */
    private var cachedFixedBean: MemberXFixedBean? = null
    private var cachedInfoBean: MemberXInfoBean? = null

    /**
     * Built on first read and reused until invalidated, so later preference writes stay unseen
     * until the cache is cleared.
     */
    override val fixedBean: MemberXFixedBean
        get() = cachedFixedBean ?: createFixedBean().also { cachedFixedBean = it }

    override fun saveMember(bean: MemberXBean) {
        with(memberPref) {
            setUserId(bean.userId)
            setAccount(bean.account)
            setAccountToken(bean.accountToken)
            setVersion(bean.version)
            setHiddenAccount(bean.hiddenAccount)
        }
        // Cleared after the five writes so the next fixedBean read rebuilds from the new member
        // instead of returning the previous one.
        cachedFixedBean = null
        refreshPushInfo()
    }

    override fun clearMember() {
        // Deletes by raw key rather than through MemberPreference setters; with(IEtPreference)
        // brings the internal companion key constants into scope.
        with(memberPref.getPreference()) {
            with(IEtPreference) {
                remove(KEY_MEMBER_ID)
                remove(KEY_MEMBER_ACCOUNT)
                remove(KEY_MEMBER_TOKEN)
                remove(KEY_MEMBER_VERSION)
                remove(KEY_MEMBER_HIDDEN_ACCOUNT_ID)
            }
        }
        // Same ordering as saveMember: drop the caches first, then register the push token again.
        cachedFixedBean = null
        cachedInfoBean = null
        refreshPushInfo()
    }

    /**
     * The first read after a save or clear rebuilds fixedBean from preferences; the validity rule
     * itself lives in MemberXFixedBean.isValid().
     */
    override val isLoggedIn: Boolean
        get() = fixedBean.isValid()

    override fun saveMemberInfo(bean: MemberXInfoBean) {
        // Info offered while logged out is dropped without notice.
        if (!isLoggedIn)
            return
        // Held only in this field, never written to preferences, so it is gone once this provider
        // instance is.
        cachedInfoBean = bean.copy()
    }

    /**
     * Gated on isLoggedIn; clearMember also drops cachedInfoBean, so stale info stays hidden
     * after logout.
     */
    override val memberInfo: MemberXInfoBean?
        get() = if (isLoggedIn) cachedInfoBean else null

    /**
     * True only when info exists and isPhoneVerificationInNeed is false. Missing info, whether
     * logged out or never saved, gives false.
     */
    override val isPhoneVerified: Boolean
        get() = memberInfo?.isPhoneVerificationInNeed?.not() ?: false

    /**
     * Only a stored version of exactly 2 gives true; any other value, including whatever
     * getVersion returns after clearMember, gives false.
     */
    override val isNewVersion: Boolean
        get() = fixedBean.version == 2

    /**
     * hiddenAccount is set after construction because the MemberXFixedBean constructor takes only
     * the other four values.
     */
    private fun createFixedBean() = MemberXFixedBean(memberPref.getUserId(), memberPref.getAccount(), memberPref.getAccountToken(), memberPref.getVersion()).also {
        it.hiddenAccount = memberPref.getHiddenAccount()
    }

    /**
     * A null or empty token is logged as an exception and nothing is registered. Otherwise the
     * token is sent with appPref.isPushNotification() as the enabled flag.
     */
    private fun refreshPushInfo() {
        val token = FcmTokenManager.fetchToken()
        Logger.logDebug(TAG, "[refreshPushInfo] regId=$token")
        if (TextUtils.isEmpty(token)) {
            Logger.logException(Exception("FCM service not available"))
        } else {
            val enabled = appPref.isPushNotification()
            // A new PushRegistrar is created on each call, using the application context held by
            // this provider.
            PushRegistrar(applicationContext).registerToken(AppUtils.requestTag("test_push_settings"), token, enabled)
        }
    }
}
