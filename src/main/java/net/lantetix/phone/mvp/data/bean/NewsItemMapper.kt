/*
 * Converts a news item into smaller forms: a read-history record, a trimmed list entry, a local
 * bookmark row and the news part of a bookmark-add request. The extension functions do the work.
 * The object only forwards to them under @JvmStatic, so Java code can call them as plain static
 * methods.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.mvp.data.requestvo.MemberXAddBookmarkReqVo
import net.lantetix.phone.util.TimeUtils

fun NewsItemBean.toHaveReadItem(): HaveReadBean = this.toHaveReadBean()

fun Iterable<NewsItemBean>.toTrimmedNewsBeans(): List<TrimmedNewsBean> =
    this.map { it.toTrimmedNewsBean() }

fun NewsItemBean.toTrimmedNewsBean(): TrimmedNewsBean = TrimmedNewsBean(
    id, type, title, isAdult
)

/**
 * The caller supplies favoriteId and createTime, which go after the item's own fields. The type is
 * narrowed through toInt() to fit the entity's first argument.
 */
fun NewsItemBean.toNewsItemEntity(
    favoriteId: Long, createTime: Long
): NewsBookmarkEntity = NewsBookmarkEntity(
    type.toInt(), id, title, image, isAdult, isVideo, date, createTime, favoriteId
)

fun NewsItemBean.toBookmarkNews(): MemberXAddBookmarkReqVo.News {
    return MemberXAddBookmarkReqVo.News().apply {
        title = this@toBookmarkNews.title
        img = this@toBookmarkNews.image
        isAdult = this@toBookmarkNews.isAdult
        // Unlike the local row, which keeps date unchanged, the request sends it as seconds from
        // the shared TimeUtils converter.
        dateSec = TimeUtils.converter.toSeconds(this@toBookmarkNews.date)
    }
}

// private
private fun NewsItemBean.toHaveReadBean(): HaveReadBean =
    HaveReadBean(1, id, type)

object NewsItemMapper {
    @JvmStatic
    fun toHaveReadItem(item: NewsItemBean): HaveReadBean = item.toHaveReadItem()

    @JvmStatic
    fun toTrimmedNewsBeans(items: Iterable<NewsItemBean>): List<TrimmedNewsBean> = items.toTrimmedNewsBeans()

    @JvmStatic
    fun toTrimmedNewsBean(item: NewsItemBean): TrimmedNewsBean = item.toTrimmedNewsBean()
}
