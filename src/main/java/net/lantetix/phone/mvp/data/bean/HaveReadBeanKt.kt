@file:JvmName("HaveReadBeanKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.HaveReadEntity
import java.util.Date

/**
 * The timestamp is the time of conversion, not a value carried by the bean.
 */
fun HaveReadBean.toHaveReadEntity(): HaveReadEntity = HaveReadEntity(
        newsId = this.newsId,
        newsCid = this.cid,
        newsType = this.newsType,
        timestamp = Date().time)
