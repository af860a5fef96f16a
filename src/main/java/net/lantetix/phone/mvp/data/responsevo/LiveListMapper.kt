/*
 * Converts a live list response into a LiveListBean, mapping every live info entry to a LiveBean
 * field by field. Every field is required through !!, so one missing value in any entry fails the
 * whole list with NullPointerException. The ready, start and end seconds each pass through
 * TimeUtils.toMillis.
 */
@file:JvmName("LiveListMapper")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.LiveBean
import net.lantetix.phone.mvp.data.bean.LiveListBean
import net.lantetix.phone.util.TimeUtils

fun LiveListRespVo.toLiveList(): LiveListBean {
    return LiveListBean(
        returnCode!!,
        liveInfos!!.map {
            LiveBean(
                it.title!!,
                it.description!!,
                it.id!!,
                it.vid!!,
                it.url!!,
                it.share!!,
                it.image!!,
                TimeUtils.toMillis(it.readyTimeSec!!),
                TimeUtils.toMillis(it.startTimeSec!!),
                TimeUtils.toMillis(it.endTimeSec!!),
                it.type!!,
                it.roomId!!,
                it.roomType!!,
                it.isAdult!!,
                it.typeName!!,
                it.tags!!
            )
        }
    )
}
