/*
 * Converts a stored subcategory bookmark into a member bookmark bean or a batch add request entry;
 * neither carries title, description, url, icon, img or updateTime.
 */
package net.lantetix.phone.database.bookmark

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.TimeUtils

/**
 * subId is fixed at 0 and videoUpdateTime is passed on as firstVideoCreateTime.
 */
fun SubcategoryBookmarkEntity.toSubcategoryBean(): MemberXBookmarkSubcategoryBean {
    return MemberXBookmarkSubcategoryBean(
            favoriteId = favoriteId,
            campaign = EtAppController.bookmarkSubcategoryCampaign,
            mainId = id,
            bookmarkTime = createTime,
            firstVideoCreateTime = videoUpdateTime,
            subId = 0L
    )
}

fun SubcategoryBookmarkEntity.toSubcategoryBatchAddRequest(): MemberXBatchAddBookmarksReqVo.Data<Any> {
    // Typed as Data<Any> and given no param; only the two times are converted to seconds.
    return MemberXBatchAddBookmarksReqVo.Data<Any>(
            campaign = EtAppController.bookmarkSubcategoryCampaign,
            mainId = id,
            bookmarkTimeSec = TimeUtils.toSeconds(createTime)
    ).apply {
        firstVideoCreateTimeSec = TimeUtils.toSeconds(videoUpdateTime)
    }
}
