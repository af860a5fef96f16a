/*
 * Declares member access in which info, status, terms and subscriptions are Single properties and
 * login is the one method.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

interface MemberRepo {

    val memberInfo: Single<MemberXInfoBean>

    /**
     * Account and password are nullable, while captcha and device are not.
     */
    fun login(account: String?, password: String?, captcha: String, device: String): Single<MemberXLoginBean>

    val status: Single<MemberXResponseBean>

    /**
     * Unlike the other members, its payload is typed Unit, not a bean.
     */
    val terms: Single<Unit>

    val subscriptions: Single<MemberXChannelSubscriptionBean>
}
