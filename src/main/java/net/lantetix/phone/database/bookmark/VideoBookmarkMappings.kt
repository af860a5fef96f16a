/*
 * Converts a stored video bookmark into a member bookmark bean or a batch add request entry
 * carrying title, image, adult flag and online time.
 */
package net.lantetix.phone.database.bookmark

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.TimeUtils

/**
 * subId and playTime are both fixed at 0 because the entity stores neither.
 */
fun VideoBookmarkEntity.toVideoBean(): MemberXBookmarkVideoBean {
    return MemberXBookmarkVideoBean(
            favoriteId = favoriteId,
            campaign = EtAppController.bookmarkVideoCampaign,
            mainId = id,
            bookmarkTime = createTime,
            subId = 0L,
            title = title,
            img = img,
            isAdult = isAdult,
            date = publishTime,
            playTime = 0L
    )
}

fun VideoBookmarkEntity.toVideoBatchAddRequest(): MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.Video> {
    // Unlike the news request, the apply block sets only param, not subId; publishTime is sent as
    // onlineTimeSec after TimeUtils.toSeconds, and the this@ labels keep Video's own fields from
    // shadowing the entity's.
    return MemberXBatchAddBookmarksReqVo.Data<MemberXBatchAddBookmarksReqVo.Video>(
            campaign = EtAppController.bookmarkVideoCampaign,
            mainId = id,
            bookmarkTimeSec = TimeUtils.toSeconds(createTime)
    ).apply {
        param = MemberXBatchAddBookmarksReqVo.Video().apply {
            title = this@toVideoBatchAddRequest.title
            img = this@toVideoBatchAddRequest.img
            isAdult = this@toVideoBatchAddRequest.isAdult
            onlineTimeSec = TimeUtils.toSeconds(publishTime)
        }
    }
}
