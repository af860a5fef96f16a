/*
 * Copies msg and msgCode into a new MemberXResponseBean. It throws if either one is null.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

fun MemberXBaseRespVo.toResponseBean(): MemberXResponseBean {
    return MemberXResponseBean().also {
        it.msg = msg!!
        it.msgCode = msgCode!!
    }
}
