/*
 * Pairs one member-info result with one address result as the zip function for the profile load,
 * keeping that order.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import io.reactivex.functions.BiFunction
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean

/**
 * RxJava never passes null into zip functions.
 */
internal object AddressZipper : BiFunction<MemberXInfoBean, AddressItemBean, Pair<MemberXInfoBean, AddressItemBean>> {

    override fun apply(t1: MemberXInfoBean, t2: AddressItemBean): Pair<MemberXInfoBean, AddressItemBean> {
        return Pair(t1, t2)
    }
}
