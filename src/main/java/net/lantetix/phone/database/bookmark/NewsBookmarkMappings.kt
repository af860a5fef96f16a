package net.lantetix.phone.database.bookmark

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.util.AppConfig
import net.lantetix.phone.util.TimeUtils

/**
 * createTime and favoriteId are dropped; type is narrowed to Short, so values outside its range
 * would not survive.
 */
fun NewsBookmarkEntity.toNewsItemBean(): NewsItemBean {
    return NewsItemBean(
            newsType = type.toShort(),
            id = id,
            title = title,
            img = img,
            hasVideo = hasVideo,
            isAdult = isAdult,
            publishTime = publishTime
    )
}

/**
 * Times stay in milliseconds here, while the batch-add request below sends seconds.
 */
fun NewsBookmarkEntity.toMemberXBookmarkNewsBean(): MemberXBookmarkNewsBean {
    return MemberXBookmarkNewsBean(
            campaign = AppConfig.bookmarkNewsCampaign2,
            data = id,
            createTime = createTime,
            favoriteId = favoriteId,
            subId = type,
            title = title,
            image = img,
            adult = isAdult,
            dateMillis = publishTime
    )
}

/**
 * Stored times are milliseconds and the request carries seconds, so 1_700_000_000_000 becomes
 * 1_700_000_000.
 */
fun NewsBookmarkEntity.toNewsBatchAddRequest(): MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.News> {
    return MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.News>(
            campaign = AppConfig.bookmarkNewsCampaign2,
            data = id,
            createTime = TimeUtils.converter.toSeconds(createTime)
    ).apply {
        subId = type.toLong()
        param = MemberXBatchAddBookmarksReqVo.News().apply {
            title = this@toNewsBatchAddRequest.title
            img = this@toNewsBatchAddRequest.img
            isAdult = this@toNewsBatchAddRequest.isAdult
            dateSec = TimeUtils.converter.toSeconds(publishTime)
        }
    }
}
