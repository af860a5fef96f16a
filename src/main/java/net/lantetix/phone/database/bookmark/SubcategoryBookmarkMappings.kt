package net.lantetix.phone.database.bookmark

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.util.AppConfig
import net.lantetix.phone.util.TimeUtils

/**
 * updateMillis is filled from videoUpdateTime, not updateTime, and subId is always 0.
 */
fun SubcategoryBookmarkEntity.toSubcategoryBean(): MemberXBookmarkSubcategoryBean {
    return MemberXBookmarkSubcategoryBean(
            favoriteId = favoriteId,
            campaign = AppConfig.bookmarkSubcategoryCampaign2,
            data = id,
            createTime = createTime,
            updateMillis = videoUpdateTime,
            subId = 0L
    )
}

/**
 * No param is set; only the video time goes along, converted from milliseconds to seconds.
 */
fun SubcategoryBookmarkEntity.toSubcategoryBatchAddRequest(): MemberXBatchAddBookmarksReqVo.Data<Any> {
    return MemberXBatchAddBookmarksReqVo.Data<Any>(
            campaign = AppConfig.bookmarkSubcategoryCampaign2,
            data = id,
            createTime = TimeUtils.converter.toSeconds(createTime)
    ).apply {
        firstVideoCreateTimeSec = TimeUtils.converter.toSeconds(videoUpdateTime)
    }
}
