package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

interface MemberRepo {

    val memberInfo: p<MemberXInfoBean>

    /**
     * Login needs an account, password, captcha and device, all as non-null strings.
     */
    fun login(account: String, password: String, captcha: String, device: String): p<MemberXLoginBean>

    val status: p<MemberXResponseBean>

    /**
     * Unlike the other members, its payload is typed b.s, not a bean.
     */
    val terms: p<b.s>

    val subscriptions: p<MemberXChannelSubscriptionBean>
}
