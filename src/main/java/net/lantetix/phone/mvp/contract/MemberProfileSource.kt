package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

interface MemberProfileSource {

    /**
     * The token may be null, so callers must check it before use.
     */
    val token: String?

    val addressItem: p<AddressItemBean>

    fun updateInfo(info: MemberXInfoBean): p<MemberXResponseBean>

    /**
     * Same as updateInfo but also sends a password.
     */
    fun updateInfoWithPassword(info: MemberXInfoBean, password: String): p<MemberXResponseBean>
}
