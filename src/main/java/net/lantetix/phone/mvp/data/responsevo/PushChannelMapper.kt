/*
 * Converts push channel responses into PushChannelBeans one by one, keeping list order; a null id
 * or name throws NullPointerException.
 */
@file:JvmName("PushChannelMapper")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.PushChannelBean

fun GetPushChannelRespVo.PushChannel.toPushChannel(): PushChannelBean {
    return PushChannelBean(
        id!!,
        name!!
    )
}

fun List<GetPushChannelRespVo.PushChannel>.toPushChannels(): List<PushChannelBean> {
    return map {
        it.toPushChannel()
    }
}
