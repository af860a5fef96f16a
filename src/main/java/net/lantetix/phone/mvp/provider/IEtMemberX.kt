/*
 * Declares member session access. MemberProviderImpl implements it, and there memberInfo and
 * isPhoneVerified both depend on isLoggedIn.
 */
package net.lantetix.phone.mvp.provider

import net.lantetix.phone.mvp.data.bean.MemberXBean
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean

interface IEtMemberX {

    val fixedBean: MemberXFixedBean

    fun saveMember(bean: MemberXBean)

    fun clearMember()

    val isLoggedIn: Boolean

    fun saveMemberInfo(bean: MemberXInfoBean)

    val memberInfo: MemberXInfoBean?

    val isPhoneVerified: Boolean

    val isNewVersion: Boolean
}
