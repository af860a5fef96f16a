/*
 * Maps any member info to the update response fixed at construction, so a successful reload passes
 * that response on.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

internal class ConstantResponseSupplier(
    private val response: MemberXResponseBean
) : Function<MemberXInfoBean, MemberXResponseBean> {

    override fun apply(it: MemberXInfoBean): MemberXResponseBean = response
}
