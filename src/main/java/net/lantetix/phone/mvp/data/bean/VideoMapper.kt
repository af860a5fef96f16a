/*
 * Converts a video into the video part of a bookmark-add request and into a local bookmark row.
 * The request takes its publish and play times as seconds from the shared TimeUtils converter.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.mvp.data.requestvo.MemberXAddBookmarkReqVo
import net.lantetix.phone.util.TimeUtils

fun VideoBean.toVideoBookmark(): MemberXAddBookmarkReqVo.Video {
    return MemberXAddBookmarkReqVo.Video().apply {
        title = this@toVideoBookmark.title
        img = this@toVideoBookmark.img
        isAdult = this@toVideoBookmark.isAdult
        publishTimeSec = TimeUtils.converter.toSeconds(this@toVideoBookmark.date)
        playTimeSec = TimeUtils.converter.toSeconds(this@toVideoBookmark.playTime)
    }
}

fun VideoBean.toVideoEntity(
    favoriteId: Long, createTime: Long
): VideoBookmarkEntity {
    // Stores date unchanged, unlike the request body. The caller's createTime and favoriteId go
    // last.
    return VideoBookmarkEntity(
        id, title, img,
        isAdult, date, createTime, favoriteId
    )
}
