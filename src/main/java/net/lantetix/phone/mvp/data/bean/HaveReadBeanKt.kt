/*
 * Converts a HaveReadBean to a HaveReadEntity, widening the Short fields to Int and stamping
 * createTime with the current epoch milliseconds.
 */
@file:JvmName("HaveReadBeanKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.HaveReadEntity
import java.util.Date

fun HaveReadBean.toHaveReadEntity(): HaveReadEntity = HaveReadEntity(
        id = this.newsId,
        cid = this.cid.toInt(),
        type = this.newsType.toInt(),
        createTime = Date().time)
