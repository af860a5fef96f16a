/*
 * Converts stored event rows into LiveReminderBean objects, either one at a time or as an
 * ArrayList that keeps the input order.
 */
@file:JvmName("EventEntityKt")

package net.lantetix.phone.database.bookmark

import net.lantetix.phone.logging.toArrayList
import net.lantetix.phone.mvp.data.bean.LiveReminderBean

/**
 * createTime is not copied over.
 */
fun EventEntity.toEvent(): LiveReminderBean = LiveReminderBean(
        id = id,
        startTime = startTime,
        endTime = endTime,
        title = title)

fun Iterable<EventEntity>.toEventList(): ArrayList<LiveReminderBean> = map { it.toEvent() }.toArrayList()!!
