/*
 * Maps a LiveReminderBean to an EventEntity field by field, setting createTime from
 * DateTimeHelper.nowMillis() at the time of conversion.
 */
@file:JvmName("LiveReminderBeanKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.EventEntity
import net.lantetix.phone.modules.DateTimeHelper

fun LiveReminderBean.toLiveReminderEntity(): EventEntity {
    return EventEntity(
        id = this.id,
        startTime = this.startTime,
        endTime = this.endTime,
        title = this.title,
        createTime = DateTimeHelper.nowMillis()
    )
}
