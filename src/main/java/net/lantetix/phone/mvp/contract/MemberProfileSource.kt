/*
 * Declares member profile access: a nullable token, the address item as a Single, and two info
 * updates, one of which also takes a password.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

interface MemberProfileSource {

    val token: String?

    val addressItem: Single<AddressItemBean>

    fun updateInfo(info: MemberXInfoBean): Single<MemberXResponseBean>

    fun updateInfoWithPassword(info: MemberXInfoBean, password: String): Single<MemberXResponseBean>
}
