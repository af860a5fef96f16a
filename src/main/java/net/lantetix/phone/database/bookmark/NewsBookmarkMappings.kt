/*
 * Converts a stored news bookmark into a list item for display, a member bookmark bean, or one
 * entry of a batch add request. The item and bean keep createTime and publishTime as stored, while
 * the request passes both through TimeUtils.toSeconds.
 */
package net.lantetix.phone.database.bookmark

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.TimeUtils

/**
 * type is narrowed with toShort, which keeps only the low 16 bits, so 70000 would become 4464;
 * createTime and favoriteId are not carried over.
 */
fun NewsBookmarkEntity.toNewsItemBean(): NewsItemBean {
    return NewsItemBean(
            type = type.toShort(),
            id = id,
            title = title,
            image = img,
            isVideo = hasVideo,
            isAdult = isAdult,
            date = publishTime
    )
}

/**
 * type travels as subId widened to Long, and createTime becomes bookmarkTime unchanged.
 */
fun NewsBookmarkEntity.toMemberXBookmarkNewsBean(): MemberXBookmarkNewsBean {
    return MemberXBookmarkNewsBean(
            campaign = EtAppController.bookmarkNewsCampaign,
            mainId = id,
            bookmarkTime = createTime,
            favoriteId = favoriteId,
            subId = type.toLong(),
            title = title,
            img = img,
            isAdult = isAdult,
            date = publishTime
    )
}

fun NewsBookmarkEntity.toNewsBatchAddRequest(): MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.News> {
    return MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.News>(
            campaign = EtAppController.bookmarkNewsCampaign,
            mainId = id,
            bookmarkTimeSec = TimeUtils.toSeconds(createTime)
    ).apply {
        subId = type.toLong()
        // The this@ labels are needed because inside News().apply a bare title or img would refer
        // to the News object's own properties.
        param = MemberXBatchAddBookmarksReqVo.News().apply {
            title = this@toNewsBatchAddRequest.title
            img = this@toNewsBatchAddRequest.img
            isAdult = this@toNewsBatchAddRequest.isAdult
            dateSec = TimeUtils.toSeconds(publishTime)
        }
    }
}
